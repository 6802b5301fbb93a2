package com.tincent.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the tincent framework's system info: the display metrics.
 */
public class TXSysInfoUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
