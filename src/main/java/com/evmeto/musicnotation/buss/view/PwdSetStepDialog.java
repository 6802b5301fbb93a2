/*
 * Drives payment-password entry in one step or two: show(), which means show(false), keeps the
 * first six characters, asks again and accepts only a matching second entry, while show(true)
 * accepts the first entry as it is. The state lives in onlyInput and firstPwd. show(boolean)
 * resets both on every opening, and only the TextWatcher moves between steps. An accepted password
 * first closes the dialog and is then passed to the listener.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

/**
 * 6-digit payment password dialog. show() sets a password in two steps, enter and confirm; a
 * mismatch starts over. show(true) only asks for the password once. Either way the dialog closes
 * and then hands the password to the listener.
 */
public class PwdSetStepDialog extends Dialog {
    private final TextView tvTitle;
    private final EditText editPwd;
    /**
     * Set by each show(boolean) call; the watcher reads it on every completed entry.
     */
    private boolean onlyInput;
    /**
     * The password typed in the first step; null while that step is showing.
     */
    private String firstPwd;

    public interface CodeInputListener {
        void codeInput(String pwd);
    }

    /**
     * Like PwdDialog, neither back nor an outside touch closes it; only btnClose or an accepted
     * password does.
     */
    public PwdSetStepDialog(Activity activity, final CodeInputListener listener) {
        super(activity, R.style.alert_dialog);
        setContentView(R.layout.dialog_pwd_set_step);
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(activity), 0, 0, 0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        editPwd = (EditText) findViewById(R.id.editPwd);
        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing happens below six characters; this also ends the extra calls made by
                // clear() and by setText("") in show(boolean), which arrive with length 0.
                if (s.length() < 6) {
                    return;
                }
                String pwd = s.toString();
                s.clear();
                // Example in two-step mode: typing 123456 stores it and asks again. Then 123457
                // shows the mismatch toast and returns to step one. Typing 123456 twice closes the
                // dialog and passes 123456 on.
                if (!onlyInput && firstPwd == null) {
                    firstPwd = pwd;
                    tvTitle.setText("请再次输入支付密码");
                } else if (!onlyInput && !firstPwd.equals(pwd)) {
                    TXToastUtil.getInstatnce().showMessage("两次输入的密码不一致，请重新设置");
                    firstPwd = null;
                    tvTitle.setText("请设置6位支付密码");
                } else {
                    dismiss();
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

    @Override
    public void show() {
        show(false);
    }

    /**
     * Everything is reset before super.show(), so a dialog reopened after a half-finished entry
     * starts again at step one.
     */
    public void show(boolean onlyInput) {
        this.onlyInput = onlyInput;
        firstPwd = null;
        // Removes digits left from an earlier opening; the watcher then sees length 0 and returns.
        editPwd.setText("");
        tvTitle.setText(onlyInput ? "请输入支付密码" : "请设置6位支付密码");
        super.show();
    }
}
