package com.tincent.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tincent.android.AbsApplication;

/**
 * Stand-in for the tincent framework's stored settings: the running application's default
 * SharedPreferences.
 */
public class TXShareFileUtil {

    private static TXShareFileUtil sInstance;

    private TXShareFileUtil() {
    }

    public static TXShareFileUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TXShareFileUtil();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        Context context = AbsApplication.getApp();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
