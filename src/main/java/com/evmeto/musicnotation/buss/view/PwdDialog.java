/*
 * Collects a six-character password in one field and hands it to the caller's listener as soon as
 * the sixth character arrives; back and outside touches are disabled, so btnClose is the only
 * close control the dialog itself offers.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evmeto.musicnotation.R;
import com.tincent.android.view.barlibrary.ImmersionBar;

/**
 * Asks for the 6-digit payment password. The sixth digit hands the password to the listener
 * (which closes the dialog); btnClose only closes.
 */
public class PwdDialog extends Dialog {

    /**
     * Called once for each completed entry, with the six characters as typed.
     */
    public interface CodeInputListener {
        void codeInput(String pwd);
    }

    public PwdDialog(Activity activity, final CodeInputListener listener) {
        super(activity, R.style.alert_dialog);
        setContentView(R.layout.dialog_pwd);
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(activity), 0, 0, 0);
        // Neither the back key nor a touch outside closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        final EditText editPwd = (EditText) findViewById(R.id.editPwd);
        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only at exactly six characters, so shorter input does nothing, and so does
                // the second call that clear() below causes at length 0.
                if (s.length() == 6) {
                    String pwd = s.toString();
                    // The text is copied before clearing, so the listener still gets all six
                    // characters while the field is already empty for another try.
                    s.clear();
                    listener.codeInput(pwd);
                }
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
