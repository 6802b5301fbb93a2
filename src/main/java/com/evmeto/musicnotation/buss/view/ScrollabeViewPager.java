/*
 * A ViewPager that hands touches to the base class only while its flag is on. When the flag is off
 * it neither intercepts nor consumes touches.
 */
package com.evmeto.musicnotation.buss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; setCurrentItem still changes pages.
 */
public class ScrollabeViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes like a plain ViewPager until setScrollble(false) is called.
     */
    private boolean scrollable = true;

    public ScrollabeViewPager(Context context) {
        super(context);
    }

    public ScrollabeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets child views keep their touches instead of the pager taking them as
        // a drag.
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
