/*
 * Adds spacing around items of a RecyclerView driven by a StaggeredGridLayoutManager. Every item
 * gets a gap on its leading side and on the cross-axis sides, and the last adapter item also gets
 * a gap on the trailing side.
 */
package com.evmeto.musicnotation.buss.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int leftRight;
    private int topBottom;

    public SpaceItemDecoration(int leftRight, int topBottom) {
        super();
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast assumes a StaggeredGridLayoutManager; any other layout manager throws
        // ClassCastException here.
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
            // Only the last adapter item gets a bottom gap. For example, with topBottom 8 and 5
            // items, position 4 gets top 8 and bottom 8, and the others get top 8 only.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.bottom = topBottom;
            }
            outRect.top = topBottom;
            outRect.left = outRect.right = leftRight;
        } else {
            // Horizontal mirror of the case above: every item gets a left gap, and only the last
            // item gets a right gap.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.right = leftRight;
            }
            outRect.top = outRect.bottom = topBottom;
            outRect.left = leftRight;
        }
    }
}
