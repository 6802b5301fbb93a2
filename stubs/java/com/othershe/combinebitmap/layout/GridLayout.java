package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Part of the CombineBitmap stand-in: lays up to maxCount pictures out in a square grid (one
 * column for one picture, two for up to four, else three), each scaled into its cell; a missing
 * picture leaves its cell empty.
 */
abstract class GridLayout implements ILayoutManager {

    private final int maxCount;

    GridLayout(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public Bitmap combineBitmap(int size, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int count = Math.min(bitmaps.length, maxCount);
        if (count == 0) {
            return result;
        }
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        int cell = size / columns;
        int top = (size - rows * cell) / 2;
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < count; i++) {
            if (bitmaps[i] == null) {
                continue;
            }
            int row = i / columns;
            int inRow = Math.min(columns, count - row * columns);
            int left = (size - inRow * cell) / 2 + (i % columns) * cell;
            int y = top + row * cell;
            canvas.drawBitmap(bitmaps[i], null, new Rect(left, y, left + cell, y + cell), null);
        }
        return result;
    }
}
