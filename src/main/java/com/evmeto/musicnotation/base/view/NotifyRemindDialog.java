package com.evmeto.musicnotation.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.evmeto.musicnotation.R;

/**
 * Tells the user that notifications are off for the app. "去开启" opens the app's notification
 * settings; "取消" only closes.
 */
public class NotifyRemindDialog extends Dialog {

    public NotifyRemindDialog(final Activity activity) {
        super(activity, R.style.alert_dialog);
        setContentView(R.layout.dialog_notify_remind);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent;
                // The per-app notification screen exists from Android 8.0; before that the app's
                // details screen is the closest one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                } else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                }
                activity.startActivity(intent);
            }
        });
    }
}
