package com.othershe.combinebitmap.listener;

import android.graphics.Bitmap;

/**
 * Stand-in for CombineBitmap's progress listener: told when combining starts and given the
 * combined bitmap when it is done.
 */
public interface OnProgressListener {

    void onStart();

    void onComplete(Bitmap bitmap);
}
