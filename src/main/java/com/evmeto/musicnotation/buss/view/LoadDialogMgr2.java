/*
 * Works like LoadDialogMgr but manages LoadTipDialog2 under its own fragment tag, so its dialog is
 * looked up, shown and closed independently of the other manager's. A single instance is created
 * on the first call to instance().
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;

public class LoadDialogMgr2 {

    /**
     * Differs from LoadDialogMgr's tag, so neither manager finds or dismisses the other's
     * fragment.
     */
    private static final String LOAD_TIP_DIALOG_TAG = "LoadTipDialog2";

    private static LoadDialogMgr2 sMLoadDialogMgr;

    private LoadDialogMgr2() {
    }

    public static LoadDialogMgr2 instance() {
        if (sMLoadDialogMgr == null) {
            sMLoadDialogMgr = new LoadDialogMgr2();
        }
        return sMLoadDialogMgr;
    }

    public void showDialog(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(LOAD_TIP_DIALOG_TAG);
        LoadTipDialog2 dialog = null;
        if (fragment instanceof LoadTipDialog2) {
            dialog = (LoadTipDialog2) fragment;
        } else {
            dialog = LoadTipDialog2.newInstance();
        }
        // Adds the dialog only if it is not already added, reusing any fragment found under the
        // tag; the commit is accepted even after the activity has saved its state.
        if (!dialog.isAdded()) {
            manager.beginTransaction().remove(dialog).add(dialog, LOAD_TIP_DIALOG_TAG).commitAllowingStateLoss();
        }
    }

    public void closeDialog(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(LOAD_TIP_DIALOG_TAG);
        if (fragment instanceof LoadTipDialog2) {
            LoadTipDialog2 dialog = (LoadTipDialog2) fragment;
            // Stops the progress image's animation, then dismisses; nothing happens when no
            // LoadTipDialog2 is under the tag.
            dialog.getmRootView().findViewById(R.id.imgProgress).clearAnimation();
            dialog.dismissAllowingStateLoss();
        }
    }

    public void showDialog() {
        // Uses the last activity from MusicalApplication; anything other than a FragmentActivity,
        // null included, is ignored.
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
