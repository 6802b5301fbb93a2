package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the XG push SDK's settings: each setter keeps its value in the push service's
 * preference file.
 */
public class XGPushConfig {

    static final String PREFS = "xg_push_config";

    public static void setOppoPushAppId(Context context, String appId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("oppo_app_id", appId).apply();
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("oppo_app_key", appKey).apply();
    }

    /**
     * Only stores the flag, which nothing here reads; in the real SDK it switches on phone makers'
     * own push channels.
     */
    public static void enableOtherPush(Context context, boolean enable) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("other_push", enable).apply();
    }

    public static void enablePullUpOtherApp(Context context, boolean enable) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("pull_up_other_app", enable).apply();
    }
}
