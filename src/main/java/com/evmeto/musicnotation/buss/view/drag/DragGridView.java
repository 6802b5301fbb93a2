/*
 * Turns a long press on a grid cell into a drag: a scaled, translucent snapshot of the cell floats
 * above the window, follows the finger, the cell under the finger is highlighted, and on release
 * the start and drop positions go to the adapter. Each ACTION_DOWN in dispatchTouchEvent records
 * the press point and installs a long-click listener that captures it. That listener snapshots the
 * cell and calls startDrag to add the overlay. onTouchEvent then acts only while the overlay
 * exists. Only KejianDragAdapter and SelectSucaiListAdapter are notified; with any other adapter
 * the grid moves the overlay but reports nothing.
 */
package com.evmeto.musicnotation.buss.view.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.evmeto.musicnotation.buss.ui.adapter.SelectSucaiListAdapter;
import com.tincent.android.event.TXNativeEvent;

import org.greenrobot.eventbus.EventBus;

public class DragGridView extends GridView {

    /**
     * 按下点的X坐标
     */
    public int downX;
    private int itemTotalCount;// 总个数

    /**
     * Set to the long-pressed position and reset to startPosition in OnMove; onTouchEvent skips
     * drag handling while it equals INVALID_POSITION.
     */
    public int dragPosition;// 正在拖动的position
    private int dropPosition; // 放手的时候的位置
    private int holdPosition;
    private int nRows; // 行数
    /**
     * Kept at 4 here rather than read from the GridView's own column setting.
     */
    private int nColumns = 4; // 列数
    private int startPosition; // 开始位置
    private int itemWidth; // 每张图的宽度。
    private int itemHeight; // 每张图的高度
    private int Remainder; // 余数
    private String LastAnimationID;
    /**
     * Converted from dip to pixels in init; mVerticalSpacing is not converted and stays at a raw
     * 15.
     */
    private int mHorizontalSpacing = 15; // 每个item横向间距
    private int mVerticalSpacing = 15; // 每个item纵向间距


    /**
     * True once a drag has moved, so dispatchTouchEvent leaves ACTION_UP cleanup to onTouchEvent,
     * which also reports the drop.
     */
    private boolean isMoving = false;
    public int downY;
    public int windowX;
    public int windowY;

    /**
     * Distance from the press point to the pressed cell's top-left corner, so the overlay keeps
     * the finger over the same spot of the image.
     */
    private int win_view_x;
    private int win_view_y;

    private View dragImageView = null;
    private ViewGroup dragItemView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowParams = null;
    private Vibrator mVibrator;

    /**
     * Overlay size factor: a 100x80 snapshot is shown at 120x96.
     */
    private double dragScale = 1.2;

    public DragGridView(Context context) {
        super(context);
        init(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * dip转为PX
     */
    public int dip2px(Context context, float dipValue) {
        // Rounds to nearest: at density 2.0, 15 dip gives 15*2+0.5 = 30.5, cast to 30.
        float fontScale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * fontScale + 0.5f);
    }

    public void init(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Runs once per construction, so the spacing is scaled by density only once.
        mHorizontalSpacing = dip2px(context, mHorizontalSpacing);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Re-registers the long-click listener on every press so it captures this press's
        // coordinates.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            windowX = (int) ev.getX();
            windowY = (int) ev.getY();
            setOnItemClickListener(ev);
        } else {
            // A release after a long press with no movement still removes the overlay and clears
            // the adapter highlight with -1, since no drop is reported in that case.
            if (!isMoving) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    stopDrag();
                    if (getAdapter() instanceof KejianDragAdapter) {
                        ((KejianDragAdapter) getAdapter()).moving(-1);

                    } else if (getAdapter() instanceof SelectSucaiListAdapter) {
                        ((SelectSucaiListAdapter) getAdapter()).moving(-1);
                    }
                }
            }

        }
        // Always passes the event on, so onTouchEvent and the GridView's own click and long-click
        // detection still run.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 停止拖动，删除掉放大镜的图
     */
    private void stopDrag() {
        // The null check lets this be called repeatedly; the overlay is removed only once.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * 拖动的方法，拖动中将放大镜的图形移动到相应的地方
     */
    private void onDrag(int x, int y, int rawX, int rawY) {
        if (dragImageView != null) {
            windowParams.alpha = 0.6f;
            // Raw screen coordinates minus the stored offset keep the image under the finger at
            // the point where it was grabbed.
            windowParams.x = rawX - win_view_x;
            windowParams.y = rawY - win_view_y;

            windowManager.updateViewLayout(dragImageView, windowParams);
        }
    }

    /**
     * 开始拖动时，创建放大镜的图
     */
    public void startDrag(Bitmap bm, int x, int y) {
        // Removes any overlay left from an earlier drag before a new one is added.
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        // Top-left gravity makes x and y absolute offsets from the screen's top-left corner.
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x - win_view_x;
        windowParams.y = y - win_view_y;
        windowParams.width = (int) (dragScale * bm.getWidth());
        windowParams.height = (int) (dragScale * bm.getHeight());
        // Not touchable and not focusable, so touches keep reaching the grid beneath the overlay.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        // windowManager is first assigned here; stopDrag and onDrag use it only when dragImageView
        // is set, which happens after this.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, windowParams);
        dragImageView = iv;
    }

    /**
     * 放手时，根据坐标所在的item位置通知适配器从开始位置移动到放手位置
     */
    private void onDrop(int x, int y) {
        // 根据拖动的 X,Y坐标获取所在item位置
        dropPosition = pointToPosition(x, y);

        // pointToPosition returns INVALID_POSITION (-1) when released outside every cell, and that
        // value is passed on unchanged.
        if (getAdapter() instanceof KejianDragAdapter) {
            ((KejianDragAdapter) getAdapter()).stopDrag(startPosition, dropPosition);

        } else if (getAdapter() instanceof SelectSucaiListAdapter) {
            ((SelectSucaiListAdapter) getAdapter()).stopDrag(startPosition, dropPosition);
        }
    }

    /**
     * 按下时注册长按监听，长按后开始拖动
     */
    public void setOnItemClickListener(MotionEvent ev) {
        // Copied into finals because the listener runs later, after the long-press delay, and
        // needs this press's points.
        final int evX = (int) ev.getX();
        final int evY = (int) ev.getY();
        final int evRawX = (int) ev.getRawX();
        final int evRawY = (int) ev.getRawY();

        // 长按直接开始拖动
        setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The callback runs before the drag is set up and before the position is checked.
                onItemLongClick.onItemClick(position, view);

                int x = evX;
                int y = evY;
                startPosition = position;
                dragPosition = position;
                // Only visible cells exist as children, so the adapter position is shifted by the
                // first visible position.
                ViewGroup iv = (ViewGroup) getChildAt(dragPosition
                        - getFirstVisiblePosition());// 根据position获取该item所对应的view
                itemHeight = iv.getHeight();
                itemWidth = iv.getWidth();
                itemTotalCount = getCount();// 总个数
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return false;
                }
                // Example: a press at x=250 on a cell whose left edge is 200 gives an offset of
                // 50.
                win_view_x = windowX - iv.getLeft();// 这个表示按下的点和所在item的边距离
                win_view_y = windowY - iv.getTop();
                dragItemView = iv;
                // Dropping the old cache before enabling it forces a fresh snapshot of the cell's
                // current look.
                iv.destroyDrawingCache();
                iv.setDrawingCacheEnabled(true);
                // Copies the cache so the overlay keeps its image if the cell's cache is rebuilt.
                Bitmap bm = Bitmap.createBitmap(iv.getDrawingCache());
                mVibrator.vibrate(50);// 震动一下
                startDrag(bm, evRawX, evRawY);
                isMoving = false;
                // Consuming the long press keeps a normal item click from firing afterwards.
                return true;
            }
        });
    }

    /**
     * Set through setOnItemLongClick and called on each long press that starts a drag.
     */
    private OnItemLongClick onItemLongClick;

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events before a long press, or after the overlay is removed, go straight to the
        // GridView.
        if (dragImageView != null && dragPosition != INVALID_POSITION) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    windowX = (int) ev.getX();
                    downY = (int) ev.getY();
                    windowY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:

                    onDrag(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                    OnMove(x, y);
                    isMoving = true;

                    // A "dismiss" event is posted on the EventBus for every move event during a
                    // drag.
                    EventBus.getDefault().post(new TXNativeEvent("dismiss"));

                    break;
                case MotionEvent.ACTION_UP:
                    // The overlay is removed before the drop is reported; onDrop works from the
                    // grid-relative x and y.
                    stopDrag();
                    onDrop(x, y);
                    // Lets parent views intercept touches again once the drag ends.
                    this.requestDisallowInterceptTouchEvent(false);
                    isMoving = false;
                    break;
                // A cancelled gesture removes the overlay but reports no drop to the adapter.
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    this.requestDisallowInterceptTouchEvent(false);
                    isMoving = false;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 拖动经过某个item时，通知适配器高亮该位置
     */
    public void OnMove(int x, int y) {
        int dPosition = pointToPosition(x, y);

        // Pointer between cells or outside the grid: the last highlight stays.
        if (dPosition == AdapterView.INVALID_POSITION) {
            return;
        }
        if (dPosition == dragPosition) {
            return;
        }

        dropPosition = dPosition;
        if (dragPosition != startPosition) {
            // Gaps are always measured from the cell where the drag began.
            dragPosition = startPosition;
        }
        int moveGap;
        if (dragPosition == startPosition) {
            if (dragPosition == dropPosition) {
                moveGap = 0;
            } else {
                // Example: drag started at 2 and the pointer is over 5, so the gap is 3.
                moveGap = dropPosition - dragPosition;
            }
        } else {
            if (dragPosition == dropPosition) {
                moveGap = 0;
            } else {
                moveGap = dropPosition - dragPosition;
            }
        }

        if (moveGap == 0) {
            return;
        }
        int moveCount = Math.abs(moveGap);
        int movePos = dragPosition;

        if (dPosition == movePos) {
            return;
        }

        ViewGroup moveView = (ViewGroup) getChildAt(movePos);
        float xValue = ((float) mHorizontalSpacing / (float) itemWidth) + 1;
        int ddY = mVerticalSpacing;

        Log.d("x_vlaue", "x_vlaue = " + xValue);
        Log.d("-------------->", "dragPosition = " + dragPosition);
        Log.d("-------------->", "dPosition = " + dPosition);
        // Highlights the cell under the pointer; the adapter redraws with that position outlined.
        if (getAdapter() instanceof KejianDragAdapter) {
            ((KejianDragAdapter) getAdapter()).moving(dPosition);
        } else if (getAdapter() instanceof SelectSucaiListAdapter) {
            ((SelectSucaiListAdapter) getAdapter()).moving(dPosition);
        }
    }

    public void setOnItemLongClick(OnItemLongClick listener) {
        this.onItemLongClick = listener;
    }

    /**
     * Implemented by the owner to learn which cell was long-pressed and its view.
     */
    public interface OnItemLongClick {
        void onItemClick(int position, View view);
    }
}
