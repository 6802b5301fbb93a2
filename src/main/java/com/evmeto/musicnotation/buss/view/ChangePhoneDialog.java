/*
 * Runs a two-step phone rebinding flow in a modal dialog. In step 1 the given number is fixed and
 * checked with its code through checkPhone; in step 2 a new number and code go to changePhone
 * together with the saved old number. The get-code button validates the number and opens a
 * CodeDialog, whose input is posted by checkCode. Requests are tagged with their URL constant and
 * nothing here reads the replies, so the public sendCode and toNext are how the countdown is
 * started and step 2 is entered. step, oldPhone, oldCode and the totalTime countdown driven by
 * mHandler are shared by all the handlers.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.tincent.android.utils.DeviceIdUtil;
import com.tincent.android.utils.TXRegexUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class ChangePhoneDialog extends Dialog {

    private final ImageButton btnClose;
    private final ImageButton btnBack;
    private final TextView btnOk;
    private Activity context;
    private final TextView btnGetCode;
    private EditText editPhone;

    /**
     * Number passed to show(String); Back restores it and changePhone sends it as the old number.
     */
    private String oldPhone = "";
    /**
     * Code typed in step 1, saved by toNext so Back can put it back.
     */
    private String oldCode = "";
    private int step = 1;//1:原手机号,2:新手机号
    private EditText editCode;
    /**
     * Seconds left before another code may be requested, reset to 60 whenever the countdown is
     * cancelled.
     */
    private int totalTime = 60;
    private final TextView tvStep2;
    private final TextView tvStep2Txt;

    public ChangePhoneDialog(final Activity context) {
        super(context, R.style.alert_dialog);
        this.context = context;
        setContentView(R.layout.dialog_change_phone_step);
        // Left padding equal to the action bar height shifts the content right.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(context), 0, 0, 0);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnOk = (TextView) findViewById(R.id.btnOk);
        tvStep2 = (TextView) findViewById(R.id.tvStep2);
        tvStep2Txt = (TextView) findViewById(R.id.tvStep2Txt);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editCode = (EditText) findViewById(R.id.editCode);
        btnGetCode = (TextView) findViewById(R.id.btnGetCode);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks use the trimmed text, so a number of spaces only counts as empty.
                if (TextUtils.isEmpty(editPhone.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage("请输入手机号");
                    return;
                }
                if (!TXRegexUtil.isMobileNumber(editPhone.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage("请输入正确的手机号");
                    return;
                }
                // The code typed in CodeDialog is posted with the current number; this dialog
                // stays open underneath.
                new CodeDialog(context, new CodeDialog.CodeInputListener() {
                    @Override
                    public void codeInput(String code) {
                        checkCode(code);
                    }
                }).show();

            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to step 1 by cancelling any pending tick, re-enabling the get-code
                // button and restoring the saved number and code with the number read-only again.
                step = 1;
                findViewById(R.id.btnBack).setVisibility(View.GONE);
                tvStep2.setBackgroundResource(R.drawable.bg_hui_yuan);
                tvStep2Txt.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
                totalTime = 60;
                mHandler.removeMessages(0);
                btnGetCode.setText("获取验证码");
                btnGetCode.setEnabled(true);
                btnOk.setText("下一步");
                editCode.setText(oldCode);
                editPhone.setText(oldPhone);
                editPhone.setEnabled(false);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editPhone.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage("请输入手机号");
                    return;
                }
                if (!TXRegexUtil.isMobileNumber(editPhone.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage("请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(editCode.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage("请输入验证码");
                    return;
                }
                // The code must be exactly 6 characters after trimming: " 12345 " trims to 5 and
                // is rejected.
                if (editCode.getText().toString().trim().length() != 6) {
                    TXToastUtil.getInstatnce().showMessage("请输入正确的验证码");
                    return;
                }

                // Back becomes visible once the input passes validation, before any reply arrives.
                findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
                if (step == 2) {
                    changePhone();
                } else {
                    checkPhone();
                }

            }
        });
    }


    /**
     * show() runs first, then the number is filled in and locked, so step 1 always uses the given
     * number.
     */
    public void show(String phone) {
        show();
        oldPhone = phone;
        editPhone.setText(phone);
        editPhone.setEnabled(false);
    }

    /**
     * Shows 60 seconds and queues the first tick one second later; the handler carries on from
     * there.
     */
    public void sendCode() {
        btnGetCode.setEnabled(false);
        btnGetCode.setText(totalTime + "秒后重获");
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Saves the step-1 code before clearing the fields, then unlocks the number field for the new
     * number and cancels any running countdown.
     */
    public void toNext() {
        step = 2;
        tvStep2.setBackgroundResource(R.drawable.bg_lan_yuan);
        tvStep2Txt.setTextColor(ContextCompat.getColor(getContext(), R.color.color_016EFE));
        oldCode = editCode.getText().toString();
        editPhone.setText("");
        editCode.setText("");
        editPhone.setEnabled(true);
        editPhone.requestFocus();
        totalTime = 60;
        mHandler.removeMessages(0);
        btnGetCode.setText("获取验证码");
        btnGetCode.setEnabled(true);
        btnOk.setText("确认");
    }

    /**
     * Posts the trimmed number, the device id and the code from CodeDialog to the image-code
     * check.
     */
    private void checkCode(final String code) {
        LoginFactory factory = new LoginFactory();
        factory.setUuid(DeviceIdUtil.getDeviceId(context));
        factory.setPhone(editPhone.getText().toString().trim());
        factory.setCode(code);
        final String url = factory.getUrlWithQueryString(Constants.URL_CHECK_IMG_CODE);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_CHECK_IMG_CODE);
    }

    private void checkPhone() {
        LoginFactory factory = new LoginFactory();
        factory.setUuid(DeviceIdUtil.getDeviceId(context));
        factory.setPhone(editPhone.getText().toString().trim());
        factory.setCode(editCode.getText().toString().trim());
        final String url = factory.getUrlWithQueryString(Constants.URL_USER_CHECK_BIND);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_USER_CHECK_BIND);
    }

    /**
     * Unlike the step-1 checks, this request sends the old number instead of a device id.
     */
    private void changePhone() {
        LoginFactory factory = new LoginFactory();
        factory.setMobile_old(oldPhone);
        factory.setPhone(editPhone.getText().toString().trim());
        factory.setCode(editCode.getText().toString().trim());
        final String url = factory.getUrlWithQueryString(Constants.URL_REPLACE_BINDING);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_REPLACE_BINDING);
    }

    /**
     * Built with no Looper argument, so ticks arrive on the thread that created the dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    totalTime--;
                    // From 60 the texts run 59 down to 0, one a second; the next tick takes it to
                    // -1, which resets it to 60 and re-enables the button, so a full wait is about
                    // 61 seconds.
                    if (totalTime < 0) {
                        totalTime = 60;
                        mHandler.removeMessages(0);
                        btnGetCode.setEnabled(true);
                        btnGetCode.setText("重新获取");
                    } else {
                        btnGetCode.setText(totalTime + "秒后重获");
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // These resets run when a listener is registered, not when the dialog is dismissed.
        editCode.setText("");
        step = 1;
        totalTime = 60;
    }
}
