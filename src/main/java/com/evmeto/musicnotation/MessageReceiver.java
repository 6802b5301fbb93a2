/*
 * Receives push-service callbacks and turns them into app behaviour: a clicked notification
 * launches the splash screen carrying the click result, a shown notification opens a dialog when
 * the user is logged in, and a pass-through text message posts a local notification on a
 * high-importance channel. Registration, tag and unregistration callbacks only log success or the
 * error code, where 0 means success. The click result is kept in a static field shared by all
 * receiver instances. Each callback that checks for a null context returns early when it is null.
 */
package com.evmeto.musicnotation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.ui.activity.SplashActivity;
import com.evmeto.musicnotation.buss.view.MessageDialog;
import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    /**
     * Tag for this receiver's log lines; the shown-notification callback writes the same literal
     * directly.
     */
    public static final String LogTag = "xg.test";
    /**
     * Last clicked-notification result, written only on a click action and not cleared here; being
     * static, code outside this receiver instance can read it after the splash screen starts.
     */
    public static XGPushClickedResult xgPushClickedResult;

    public MessageReceiver() {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        // An error code of 0 means the tag was deleted; any other value is logged together with
        // the code.
        if (context == null) {
            return;
        } else if (errorCode == 0) {
            String recv = "\"" + tagName + "\"删除成功";

            Log.d(LogTag, recv);
        } else {
            String recv = "\"" + tagName + "\"删除失败,错误码：" + errorCode;

            Log.d(LogTag, recv);
        }
    }

    @Override
    public void onNotificationClickedResult(Context context,
                                            XGPushClickedResult clickedResult) {
        if (context == null || clickedResult == null) {
            return;
        }
        // Only the click action type launches an activity; a delete action, where the notification
        // was swiped away, only builds a message string.
        if (clickedResult.getActionType() == NotificationAction.clicked.getType()) {
            xgPushClickedResult = clickedResult;
            // 通知被点击，打开启动页并带上通知内容
            String msg = "通知被打开 :" + clickedResult;
            Intent intent = new Intent(context, SplashActivity.class);
            // A receiver context is not an activity, so the new-task flag is needed for
            // startActivity to launch from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The splash activity receives the click result under the "message" key.
            intent.putExtra("message", clickedResult);
            context.startActivity(intent);


        } else if (clickedResult.getActionType() == NotificationAction.delete.getType()) {
            // 通知被清除
            String msg = "通知被清除 :" + clickedResult;

        }

    }


    @Override
    public void onNotificationShowedResult(Context context,
                                           XGPushShowedResult showedResult) {
        // 通知在通知栏上展示时，通知的回调接口
        Log.d("xg.test", new Gson().toJson(showedResult));

        // The dialog appears only for a logged-in user and is attached to the most recently
        // tracked activity.
        if (AppManager.getInstance().isLogin()) {
            new MessageDialog(MusicalApplication.getInstance().getLastActivity()).show(showedResult);
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Log.d(LogTag, message.getTitle() + "\n" + message.getContent());

        String jsonMessage = message.getCustomContent();
        // Null or empty custom content skips parsing; malformed JSON only prints a stack trace,
        // and the notification below is still posted either way.
        if (jsonMessage != null && jsonMessage.length() != 0) {
            try {
                JSONObject customObject = new JSONObject(jsonMessage);
                // isNull is true for a missing key as well as for a JSON null, so getString is
                // reached only when a value is present.
                if (!customObject.isNull("key")) {
                    String value = customObject.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Casting the millisecond clock keeps its low 32 bits, so messages at different times get
        // different notification ids and do not replace each other; two messages in the same
        // millisecond share an id and the later one replaces the earlier.
        int id = (int) System.currentTimeMillis();
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final String CHANNEL_ID = "666";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0; once a channel with this id exists, creating it
        // again leaves its importance and vibration as first set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "蜂窝鼓谱", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("蜂窝鼓谱");
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // pause and then 200 ms of vibration.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            manager.createNotificationChannel(channel);
        }

        // Before Android 8.0 the builder ignores the channel id.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            notification.setSmallIcon(R.mipmap.ic_launcher_small);

        } else {
            notification.setSmallIcon(R.mipmap.ic_launcher_small);
            // The black accent color is set only from Lollipop up to, but not including, Nougat.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notification.setColor(Color.BLACK);
            }
        }

        notification.setContentTitle("标题");
        notification.setContentText("内容内容内容,内容内容内容,内容内容内容");


        // Auto-cancel removes the notification once the user taps it.
        notification.setAutoCancel(true);
        notification.setSound(alarmSound);
        notification.setContentIntent(null);
        manager.notify(id, notification.build());

    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        // Success (error code 0) logs the device token; otherwise the result object and the code
        // are logged.
        if (context == null || message == null) {
            return;
        } else if (errorCode == 0) {
            String text = "注册成功1. token：" + message.getToken();
            Log.d(LogTag, text);
        } else {
            String text = message + "注册失败，错误码：" + errorCode;
            Log.d(LogTag, text);
        }
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        // Follows tag deletion: code 0 logs success, and any other value logs the failure with its
        // code.
        if (context == null) {
            return;
        } else if (errorCode == 0) {
            String recv = "\"" + tagName + "\"设置成功";

            Log.d(LogTag, recv);
        } else {
            String recv = "\"" + tagName + "\"设置失败,错误码：" + errorCode;

            Log.d(LogTag, recv);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // Unregistration logs success on code 0 and appends the code otherwise.
        if (context == null) {
            return;
        } else if (errorCode == 0) {
            String text = "反注册成功";
            Log.d(LogTag, text);
        } else {
            String text = "反注册失败" + errorCode;
            Log.d(LogTag, text);
        }
    }

    /**
     * Account, attribute and tag-query results are received here but not acted on.
     */
    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {
    }

    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attribute) {

    }

    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data,
                                  String operateName) {
    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attribute) {
    }


    /**
     * Non-static inner class, so an instance needs an enclosing receiver; both fields start as
     * empty strings instead of null.
     */
    public class CustomContent {
        public String type = "";
        public String obj_id = "";
    }
}
