package com.tencent.android.tpush.service.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the XG push SDK's preference helper, which the app uses as a small key-value store:
 * ints and strings kept in one SharedPreferences file.
 */
public class SharePrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tpush_share_prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
