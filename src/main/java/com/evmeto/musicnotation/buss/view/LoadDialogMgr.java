/*
 * Shows and hides one loading dialog fragment per activity, found by a fixed fragment tag, through
 * a single shared instance created on first use. The no-argument overloads act on the activity
 * that MusicalApplication reports as last. They do nothing when that activity is not a
 * FragmentActivity, including when it is null.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;

public class LoadDialogMgr {

    private static final String LOAD_TIP_DIALOG_TAG = "LoadTipDialog";

    private static LoadDialogMgr sMLoadDialogMgr;

    private LoadDialogMgr() {
    }

    public static LoadDialogMgr instance() {
        if (sMLoadDialogMgr == null) {
            sMLoadDialogMgr = new LoadDialogMgr();
        }
        return sMLoadDialogMgr;
    }

    public void showDialog(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(LOAD_TIP_DIALOG_TAG);
        LoadTipDialog dialog = null;
        if (fragment instanceof LoadTipDialog) {
            dialog = (LoadTipDialog) fragment;
        } else {
            dialog = LoadTipDialog.newInstance();
        }
        // A tagged fragment that already exists is reused, and it is added only when not already
        // added, so repeated calls show one dialog. The state-loss commit still goes through after
        // the activity has saved its state.
        if (!dialog.isAdded()) {
            manager.beginTransaction().remove(dialog).add(dialog, LOAD_TIP_DIALOG_TAG).commitAllowingStateLoss();
        }
    }

    public void closeDialog(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(LOAD_TIP_DIALOG_TAG);
        if (fragment instanceof LoadTipDialog) {
            LoadTipDialog dialog = (LoadTipDialog) fragment;
            // Stops the progress image's animation before dismissing; when no dialog sits under
            // the tag, nothing happens.
            dialog.getmRootView().findViewById(R.id.imgProgress).clearAnimation();
            dialog.dismissAllowingStateLoss();
        }
    }

    public void showDialog() {
        Activity activity = MusicalApplication.getInstance().getLastActivity();
        if (activity instanceof FragmentActivity) {
            showDialog((FragmentActivity) activity);
        }
    }

    public void closeDialog() {
        Activity activity = MusicalApplication.getInstance().getLastActivity();
        if (activity instanceof FragmentActivity) {
            closeDialog((FragmentActivity) activity);
        }
    }
}
