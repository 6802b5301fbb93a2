/*
 * Shows a modal dialog with two choices that reports index 0 or 1 to the listener and then closes;
 * Cancel closes it without a callback.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.evmeto.musicnotation.R;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class ChooseEditMusicTypeDialog extends Dialog {

    private OnChooseListener onChooseListener;

    public ChooseEditMusicTypeDialog(final Activity activity, final OnChooseListener onChooseListener) {
        super(activity, R.style.alert_dialog);
        this.onChooseListener = onChooseListener;
        setContentView(R.layout.dialog_choose_edit_music_type);
        // Left padding equal to the action bar height shifts the content right.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(activity), 0, 0, 0);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tvJiChu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tvJiChu view reports 0 and tvTaoGu reports 1; the callback runs while the
                // dialog is still showing.
                onChooseListener.choose(0);
                dismiss();
            }
        });

        findViewById(R.id.tvTaoGu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseListener.choose(1);

                dismiss();
            }
        });

        // Back and outside taps are ignored, so only these three views close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public interface OnChooseListener{
        void choose(int index);
    }
}
