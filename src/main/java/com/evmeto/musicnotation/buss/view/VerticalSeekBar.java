/*
 * SeekBar that is measured and drawn on its side so it runs vertically, with progress rising from
 * bottom to top. The measure and size callbacks swap width and height, onDraw rotates the canvas
 * to match, and onTouchEvent turns the touch's vertical position into progress itself. The
 * listener is kept in mOnSeekBarChangeListener and not passed to the base class, so its callbacks
 * come only from this class's own touch handling and helper methods.
 */
package com.evmeto.musicnotation.buss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 垂直SeekBar
 */

public class VerticalSeekBar extends SeekBar {
    /**
     * The thumb drawable captured by setThumb, for setThumbPos to move.
     */
    private Drawable mThumb;
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Super is not called, so the base SeekBar holds no listener and cannot report changes on
        // its own.
        mOnSeekBarChangeListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes height and width swapped so the base class lays out its track along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the measured size back, so the view takes a
        // tall shape while the base logic works with a wide one.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees turns the base class's horizontal drawing upright, and
        // translating by -height shifts it back into view, so the left end (progress zero) lands
        // at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable d = mThumb;
        if (d != null) {
            // The view height serves as the track length; Integer.MIN_VALUE tells setThumbPos to
            // keep the thumb's current top and bottom.
            setThumbPos(getHeight(), d, scale, Integer.MIN_VALUE);
            invalidate();
        }
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    /**
     * Places the thumb along the track. With w 200, no padding and scale 0.25, thumbPos is
     * (int)(50 + 0.5) = 50, so the bounds start at left 50 and span the thumb's intrinsic width.
     */
    private void setThumbPos(int w, Drawable thumb, float scale, int gap) {
        int available = w - this.getPaddingLeft() - this.getPaddingRight();
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        int thumbPos = (int) (scale * available + 0.5f);
        int top, bottom;
        if (gap == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            top = gap;
            bottom = gap + thumbHeight;
        }
        int left = thumbPos;
        int right = left + thumbWidth;
        thumb.setBounds(left, top, right, bottom);
    }

    @Override
    public void setThumb(Drawable thumb) {
        mThumb = thumb;
        super.setThumb(thumb);
    }

    void onStartTrackingTouch() {
        if (null != mOnSeekBarChangeListener)
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
    }

    void onStopTrackingTouch() {
        if (null != mOnSeekBarChangeListener)
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touch is not consumed.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            // A press by itself does not change progress; only ACTION_MOVE does.
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                break;

            case MotionEvent.ACTION_MOVE:
                // Stops the parent, such as a scrolling container, from taking over the drag. With
                // max 100 and height 200, a touch at y 50 gives 100 - (int)(100*50/200) = 75; a y
                // beyond either edge gives a value outside 0..max, which setProgress clamps.
                attemptClaimDrag();
                // Top of the view is the maximum, bottom is zero
                setProgress(getMax()
                        - (int) (getMax() * event.getY() / getHeight()));

                // Called directly because the base class has no listener registered.
                if (null != mOnSeekBarChangeListener)
                    mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), true);
                break;

            case MotionEvent.ACTION_UP:
                onStopTrackingTouch();
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                break;
        }
        // Every other action type is also reported as consumed.
        return true;
    }
}
