package com.tincent.android.utils;

import android.util.Log;

/**
 * Stand-in for the tincent framework's debug log.
 */
public class TXDebug {

    public static void o(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
