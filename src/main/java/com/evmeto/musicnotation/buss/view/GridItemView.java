/*
 * A plain View that measures itself as a square. Each dimension is taken from the parent's measure
 * spec, or falls back to 100 pixels when unconstrained. The smaller of the two sides is then used
 * for both.
 */
package com.evmeto.musicnotation.buss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GridItemView extends View
{
    public GridItemView(Context context)
    {
        super(context);
    }

    public GridItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GridItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public GridItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l)
    {
        super.setOnLongClickListener(l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With EXACTLY 300 for width and AT_MOST 200 for height, both sides come out as 200. When
        // both specs are UNSPECIFIED, the view is 100 by 100.
        int width = getMySize(100, widthMeasureSpec);
        int height = getMySize(100, heightMeasureSpec);
        if (width < height)
        {
            height = width;
        }
        else
        {
            width = height;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The default is used only in UNSPECIFIED mode. AT_MOST and EXACTLY both take the spec size as
     * is, so an AT_MOST limit is filled completely.
     */
    private int getMySize(int defaultSize, int measureSpec)
    {
        int mySize = defaultSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode)
        {
            case MeasureSpec.UNSPECIFIED:
                mySize = defaultSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                mySize = size;
                break;
        }
        return mySize;

    }
}
