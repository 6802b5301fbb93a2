package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the XG push SDK's entry point. Registering gives this device a token, made once on
 * the device and kept in the push service's preference file, so it stays the same across starts.
 * The token goes to the callback (on the main thread) and, as a register-result broadcast, to the
 * app's XGPushBaseReceiver.
 */
public class XGPushManager {

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(deviceToken, 0);
                }
                Intent intent = new Intent(XGPushBaseReceiver.ACTION_REGISTER_RESULT);
                intent.setPackage(app.getPackageName());
                intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
                intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, deviceToken);
                app.sendBroadcast(intent);
            }
        });
    }
}
