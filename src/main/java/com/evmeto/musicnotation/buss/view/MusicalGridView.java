package com.evmeto.musicnotation.buss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MusicalGridView extends GridView {

    public MusicalGridView(Context context) {
        super(context);
    }

    public MusicalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size is shifted right by two because a MeasureSpec keeps its mode in the top two bits.
     * The size must fit in the remaining 30.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so the grid shows all rows inside a scrolling parent
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }
}
