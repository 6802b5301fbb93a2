/*
 * Shows a modal dialog with one text field whose text goes to the listener's onRename when OK is
 * tapped; the close button discards the input.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class DuihuanDialog extends Dialog {

    private final ImageButton btnClose;
    private final TextView btnOk;
    private OnOkClickListener okClickListener;
    private EditText editName;

    public DuihuanDialog(final Activity activity, final OnOkClickListener okClickListener) {
        super(activity, R.style.alert_dialog);
        this.okClickListener = okClickListener;
        setContentView(R.layout.dialog_duihuan);
        // Left padding equal to the action bar height shifts the content right.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(activity), 0, 0, 0);
        btnOk = (TextView) findViewById(R.id.btnOk);
        editName = (EditText) findViewById(R.id.editName);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes whatever was entered, so blank input closes it silently.
                dismiss();
                // Blankness is checked on the trimmed text, but the untrimmed text is passed on: "
                // ab " is delivered as is, and "   " produces no callback.
                if (TextUtils.isEmpty(editName.getText().toString().trim())) {
                    return;
                }
                okClickListener.onRename(editName.getText().toString());
            }
        });
    }

    public interface OnOkClickListener {
        void onRename(String name);
    }
}
