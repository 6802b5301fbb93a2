/*
 * Modal rename prompt with an edit box and OK and close buttons. The back key and outside touches
 * are ignored, so only the two buttons close it. OK passes the typed name to the listener only if
 * it has non-whitespace text. Callers use the plain show inherited from Dialog.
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

public class RenameClassDialog extends Dialog {
    private final TextView btnOk;
    private final ImageButton btnClose;
    private OnOkClickListener okClickListener;
    private EditText editName;
    private TextView tvOldName;

    public interface OnOkClickListener{
        public void onRename(String newName);
    }

    public RenameClassDialog(Activity activity, OnOkClickListener okClickListener) {
        super(activity, R.style.alert_dialog);
        this.okClickListener = okClickListener;
        setContentView(R.layout.dialog_rename_class);
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(activity), 0, 0, 0);
        btnOk = (TextView) findViewById(R.id.btnOk);
        editName = (EditText) findViewById(R.id.editName);
        tvOldName = (TextView) findViewById(R.id.tvOldName);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        // With both flags off, the back key and outside touches leave the dialog up.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the check, so an empty name closes it silently instead
                // of keeping it open for another try.
                dismiss();
                if (!TextUtils.isEmpty(editName.getText().toString().trim())) {
                    // The untrimmed text is passed on, so "  Piano " passes the check and reaches
                    // onRename with its spaces. The box is not cleared, so reopening shows the
                    // last input.
                    okClickListener.onRename(editName.getText().toString());
                }
            }
        });
    }
}
