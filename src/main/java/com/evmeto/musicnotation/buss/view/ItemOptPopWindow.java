/*
 * Shows a popup of item actions beside a long-pressed view and reports the chosen action to one
 * listener as an integer code. The constructor inflates the menu and wires each button to send its
 * fixed code and then dismiss. show() hides the optional buttons, places the window above or below
 * the anchor, then reveals buttons based on the folder id, the edit flag and the user's role.
 * Placement comes from calculatePopWindowPos, which measures the content at its natural size and
 * flips the window upward when the space under the anchor is too short.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.tincent.android.utils.TXSysInfoUtils;

public class ItemOptPopWindow extends PopupWindow {
    private View contentView;
    private Activity activity;
    /**
     * Receives every button's code; the handlers call it without a null check, so the constructor
     * must be given a non-null listener.
     */
    private OnItemLongClickTypeListener onSortListener;
    private TextView rbtnCreate, rbtnFabu, rbtnMove,rbtnCreateKejian,rbtnSort;

    public ItemOptPopWindow(Activity activity, OnItemLongClickTypeListener onSortListener) {
        super(activity);
        this.activity = activity;
        this.onSortListener = onSortListener;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_item_long, null);
        rbtnMove = contentView.findViewById(R.id.rbtnMove);
        rbtnFabu = contentView.findViewById(R.id.rbtnFabu);
        rbtnCreate = contentView.findViewById(R.id.rbtnCreate);
        rbtnCreateKejian = contentView.findViewById(R.id.rbtnCreateKejian);
        rbtnSort = contentView.findViewById(R.id.rbtnSort);
        // Codes sent by the buttons: create 0, move 1, rename 2, delete 3, Kejian 4, Fabu 5, sort
        // 6; each handler reports its code and then closes the popup.
        contentView.findViewById(R.id.rbtnCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortListener.onItemLongClickType(0);
                dismiss();
            }
        });
        rbtnFabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortListener.onItemLongClickType(5);
                dismiss();
            }
        });
        rbtnCreateKejian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortListener.onItemLongClickType(4);
                dismiss();
            }
        });
        rbtnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortListener.onItemLongClickType(1);
                dismiss();
            }
        });
        contentView.findViewById(R.id.rbtnRename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortListener.onItemLongClickType(2);
                dismiss();
            }
        });
        contentView.findViewById(R.id.rbtnDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortListener.onItemLongClickType(3);
                dismiss();
            }
        });
        rbtnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortListener.onItemLongClickType(6);
                dismiss();
            }
        });
        setContentView(contentView);
        setOutsideTouchable(true);
        update();
    }

    /**
     * With dirCid 0, move stays visible and canEdit adds Fabu, Kejian and sort; with any other
     * dirCid, move is hidden and canEdit adds only Kejian and sort. A role other than 2 then hides
     * create and Kejian whatever the earlier branches chose, so the role check has to stay last.
     */
    public void show(int dirCid, View anchor, boolean canEdit) {
        // The three optional buttons are reset to hidden on every call, so a previous show()
        // cannot leave them visible.
        rbtnFabu.setVisibility(View.GONE);
        rbtnCreateKejian.setVisibility(View.GONE);
        rbtnSort.setVisibility(View.GONE);
        int[] location = calculatePopWindowPos(anchor, contentView);
        Log.i("leong---------->x", location[0] + "");
        Log.i("leong---------->y", location[1] + "");
        // TOP|START gravity makes the x and y from calculatePopWindowPos absolute offsets from the
        // screen's top-left corner.
        showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0], location[1]);
        if (dirCid == 0) {
            rbtnMove.setVisibility(View.VISIBLE);
            if (canEdit) {
                rbtnFabu.setVisibility(View.VISIBLE);
                rbtnCreateKejian.setVisibility(View.VISIBLE);
                rbtnSort.setVisibility(View.VISIBLE);
            }
        } else {
            rbtnMove.setVisibility(View.GONE);
            if (canEdit) {
                rbtnCreateKejian.setVisibility(View.VISIBLE);
                rbtnSort.setVisibility(View.VISIBLE);
            }
        }
        if (AppManager.getInstance().getUserInfo().role != 2) {
            rbtnCreate.setVisibility(View.GONE);
            rbtnCreateKejian.setVisibility(View.GONE);
        }
    }

    /**
     * Returns {x, y} in screen pixels. x is the anchor's left edge. y is the anchor's bottom edge
     * when the measured content fits below it, and otherwise the anchor's top minus the content
     * height. Example: on a 1920 px screen, an anchor at y 1500 that is 120 px high leaves 300 px
     * below; 400 px of content does not fit, so y becomes 1500 - 400 = 1100.
     */
    private int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        final int screenHeight = TXSysInfoUtils.getDisplayMetrics(activity).heightPixels;
        final int screenWidth = TXSysInfoUtils.getDisplayMetrics(activity).widthPixels;
        // 计算contentView的高宽
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED specs yields the content's own preferred size, with no limit
        // from a parent.
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        final int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        windowPos[0] = location[0];
        if (isNeedShowUp) {
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            windowPos[1] = anchorLoc[1] + anchorHeight;
        }
        return windowPos;
    }


    /**
     * type is one of the codes listed at the button handlers.
     */
    public interface OnItemLongClickTypeListener {
        void onItemLongClickType(int type);
    }
}
