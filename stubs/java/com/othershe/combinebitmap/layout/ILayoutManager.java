package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;

/**
 * Stand-in for CombineBitmap's layout: draws the pictures into one square bitmap of the given
 * side length.
 */
public interface ILayoutManager {

    Bitmap combineBitmap(int size, Bitmap[] bitmaps);
}
