/*
 * Shows a question-entry dialog that can be closed only through its two buttons, since back
 * presses and outside taps are disabled. Both buttons dismiss the dialog and clear the text, so
 * each showing starts empty. OK passes the text to the listener only when the trimmed text is
 * non-empty.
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

public class ZixunDialog extends Dialog{
    private final ImageButton btnClose;
    private EditText editQuestion;
    private OnOkClickListener okClickListener;
    private final TextView btnOk;
    public ZixunDialog(Activity context, OnOkClickListener okClickListener) {
        super(context, R.style.alert_dialog);
        this.okClickListener = okClickListener;
        setContentView(R.layout.dialog_zixun);
        // The root layout gets a left padding equal to the action bar height reported by
        // ImmersionBar.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(context),0,0,0);
        btnClose = findViewById(R.id.btnClose);
        btnOk = findViewById(R.id.btnOk);
        editQuestion = findViewById(R.id.editQuestion);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                editQuestion.setText("");
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the untrimmed text, so "  hi " is passed with its spaces.
                // Text made only of spaces is dropped.
                dismiss();
                if(!TextUtils.isEmpty(editQuestion.getText().toString().trim())){
                    okClickListener.onOkClickListener(editQuestion.getText().toString());
                }
                // The text is cleared only after the callback has read it.
                editQuestion.setText("");
            }
        });
    }



    public interface OnOkClickListener {
        void onOkClickListener(String text);
    }
}
