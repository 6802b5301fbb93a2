/*
 * Dialog that collects a phone number and a six-character code, then posts them through
 * AppManager.makePostRequest to Constants.URL_CANCEL_WX_AUTH, tagging the request with that same
 * constant. The get-code button opens a CodeDialog, and the code typed there is posted to
 * URL_CHECK_IMG_CODE with the device id and phone, tagged as that constant plus "UNBIND". No
 * response is handled here. sendCode starts a 60-second countdown on the get-code button, driven
 * by mHandler, and callers use show(phone) to prefill the number and lock it.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.tincent.android.utils.DeviceIdUtil;
import com.tincent.android.utils.TXRegexUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

/**
 * 手机号验证弹窗
 * pkgName : com.evmeto.musicnotation.buss.view
 */

public class VerifyPhoneDialog extends Dialog {
    private EditText editPhone;
    private EditText editCode;
    private final TextView btnGetCode;
    private final TextView btnOk;
    private final ImageButton btnClose;
    /**
     * Seconds left on the countdown; mHandler lowers it once a second and resets it to 60 when it
     * runs out.
     */
    private int totalTime = 60;
    private Activity  context;

    public VerifyPhoneDialog(Activity context) {
        super(context, R.style.alert_dialog);
        this.context = context;
        setContentView(R.layout.dialog_verity_phone);
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(context),0,0,0);
        btnClose = findViewById(R.id.btnClose);
        btnOk = findViewById(R.id.btnOk);
        editPhone = findViewById(R.id.editPhone);
        editCode = findViewById(R.id.editCode);
        btnGetCode = findViewById(R.id.btnGetCode);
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
                // A new CodeDialog is created on each click, and the code entered in it goes to
                // checkCode, not into editCode.
                CodeDialog smsCodeDialog = new CodeDialog(context, new CodeDialog.CodeInputListener() {
                    @Override
                    public void codeInput(String code) {
                        checkCode(code);
                    }
                });
                smsCodeDialog.show();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure with a toast: empty phone,
                // a phone rejected by TXRegexUtil.isMobileNumber, empty code, and a trimmed code
                // not exactly six characters long.
                if(TextUtils.isEmpty(editPhone.getText().toString().trim())){
                    TXToastUtil.getInstatnce().showMessage("请输入手机号");
                    return;
                }
                if(!TXRegexUtil.isMobileNumber(editPhone.getText().toString().trim())){
                    TXToastUtil.getInstatnce().showMessage("请输入正确的手机号");
                    return;
                }
                if(TextUtils.isEmpty(editCode.getText().toString().trim())){
                    TXToastUtil.getInstatnce().showMessage("请输入验证码");
                    return;
                }
                if(editCode.getText().toString().trim().length() != 6){
                    TXToastUtil.getInstatnce().showMessage("请输入正确的验证码");
                    return;
                }


                // The request is sent before dismissing, and the dialog closes without waiting for
                // any result.
                unbind(editCode.getText().toString().trim());
                dismiss();

            }
        });
    }

    /**
     * The number is set after show and the field is disabled so the prefilled phone cannot be
     * edited; the field stays disabled for later show() calls on this instance.
     */
    public void show(String phone) {
        show();
        editPhone.setText(phone);
        editPhone.setEnabled(false);
    }

    /**
     * Each what==0 message is one tick. sendCode shows 60, the first tick shows 59, the tick that
     * reaches 0 shows 0, and the next one drops it to -1, which re-enables the button with the
     * retry text and resets the count to 60, so the button comes back 61 seconds after sendCode.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                totalTime--;
                if (totalTime < 0) {
                    totalTime = 60;
                    mHandler.removeMessages(0);
                    btnGetCode.setEnabled(true);
                    btnGetCode.setText("重新获取");
                } else {
                    btnGetCode.setText(totalTime + "秒后重获");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    /**
     * Disables the button and queues the first tick one second later; every call adds one more
     * pending message to mHandler.
     */
    public void sendCode() {
        btnGetCode.setEnabled(false);
        btnGetCode.setText(totalTime + "秒后重获");
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }



    private void checkCode(String code) {
        LoginFactory factory = new LoginFactory();
        // Only this request carries the device id; unbind sends just the phone and the code.
        factory.setUuid(DeviceIdUtil.getDeviceId(context));
        factory.setPhone(editPhone.getText().toString().trim());
        factory.setCode(code);
        String urlWithQueryString = factory.getUrlWithQueryString(Constants.URL_CHECK_IMG_CODE);
        AppManager.getInstance().makePostRequest(urlWithQueryString, factory.create(),Constants.URL_CHECK_IMG_CODE+"UNBIND");
    }


    private void unbind(String code) {
        LoginFactory factory = new LoginFactory();
        factory.setPhone(editPhone.getText().toString().trim());
        factory.setCode(code);
        String urlWithQueryString = factory.getUrlWithQueryString(Constants.URL_CANCEL_WX_AUTH);
        AppManager.getInstance().makePostRequest(urlWithQueryString, factory.create(),Constants.URL_CANCEL_WX_AUTH);
    }
}
