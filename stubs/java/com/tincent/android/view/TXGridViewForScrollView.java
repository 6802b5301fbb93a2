package com.tincent.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Stand-in for the tincent framework's grid inside a ScrollView: measures at its full height.
 */
public class TXGridViewForScrollView extends GridView {

    public TXGridViewForScrollView(Context context) {
        super(context);
    }

    public TXGridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
