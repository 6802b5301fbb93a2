package com.tincent.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the tincent framework's device id: ANDROID_ID (a random UUID where there is none),
 * stored in the app's preferences the first time so it stays the same.
 */
public class DeviceIdUtil {

    private static final String KEY_DEVICE_ID = "tx_device_id";

    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
