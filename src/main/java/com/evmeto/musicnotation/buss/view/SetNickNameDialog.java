/*
 * Modal prompt for a nickname that ignores the back key and outside touches. The close button just
 * dismisses. OK dismisses and then passes the typed name to the listener if it has non-whitespace
 * text.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class SetNickNameDialog extends Dialog {
    private final TextView btnOk;
    private OnOkClickListener okClickListener;
    private EditText editName;

    public interface OnOkClickListener{
        public void onRename(String newName);
    }

    public SetNickNameDialog(Activity activity, OnOkClickListener okClickListener) {
        super(activity, R.style.alert_dialog);
        this.okClickListener = okClickListener;
        setContentView(R.layout.dialog_set_nickname);
        // Only left padding is set; the other three sides are 0.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(activity), 0, 0, 0);
        btnOk = (TextView) findViewById(R.id.btnOk);
        editName = (EditText) findViewById(R.id.editName);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // A blank entry closes the dialog without a call. A non-blank one is passed
                // untrimmed, and the box is not cleared, so reopening shows it.
                if (!TextUtils.isEmpty(editName.getText().toString().trim())) {
                    okClickListener.onRename(editName.getText().toString());
                }
            }
        });
    }
}
