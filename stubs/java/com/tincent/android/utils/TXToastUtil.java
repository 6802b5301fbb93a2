package com.tincent.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.tincent.android.AbsApplication;

/**
 * Stand-in for the tincent framework's messages: a toast, or a dialog with an OK button on the
 * top activity (a toast when no activity is open). A message whose dialog is showing on that
 * activity is not shown again.
 */
public class TXToastUtil {

    private static TXToastUtil sInstance;
    private AlertDialog dialog;
    private String dialogMsg;
    private Activity dialogActivity;

    private TXToastUtil() {
    }

    public static TXToastUtil getInstatnce() {
        if (sInstance == null) {
            sInstance = new TXToastUtil();
        }
        return sInstance;
    }

    public void showMessage(String msg) {
        Toast.makeText(AbsApplication.getApp(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastDialog(String msg) {
        Activity activity = AbsApplication.getApp().getLastActivity();
        if (activity == null || activity.isFinishing()) {
            showMessage(msg);
            return;
        }
        if (dialog != null && dialog.isShowing() && dialogActivity == activity && TextUtils.equals(msg, dialogMsg)) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
        dialogMsg = msg;
        dialogActivity = activity;
    }
}
