/*
 * Runs a verification dialog that shows a locked phone number, lets the user request a code, and
 * confirms a six-character code with the server. The get-code button opens a CodeDialog whose
 * entered value goes to checkCode, and the OK button validates the code field before calling
 * checkPhone. Each of those builds a LoginFactory with the device id, phone and code and posts it
 * through AppManager. sendCode and the Handler share totalTime to run a once-per-second countdown
 * on the get-code button.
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
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class ShenfenYanzhengDialog extends Dialog {


    private final ImageButton btnClose;
    private final TextView btnOk;
    private final TextView btnGetCode;
    private EditText editPhone, editCode;
    private Activity context;
    private String oldPhone = "";


    /**
     * Countdown in seconds. The Handler resets it to 60 once it passes zero, so every countdown
     * starts from the same value.
     */
    private int totalTime = 60;
    /**
     * Each message 0 lowers totalTime by one and posts the next message a second later. Starting
     * from 60, the label reads 59 down to 0, and the tick after 0 makes it -1, which resets the
     * counter and re-enables the button about 61 seconds after sendCode.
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

    public ShenfenYanzhengDialog(final Activity context) {
        super(context, R.style.alert_dialog);
        this.context = context;
        setContentView(R.layout.dialog_shenfen_yanzheng);
        // Left padding equals ImmersionBar's action bar height for this activity.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(context), 0, 0, 0);
        btnClose = findViewById(R.id.btnClose);
        btnOk = findViewById(R.id.btnOk);
        editPhone = findViewById(R.id.editPhone);
        editCode = findViewById(R.id.editCode);
        btnGetCode = findViewById(R.id.btnGetCode);
        // Back presses and outside touches are ignored, so only btnClose dismisses the dialog.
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
                new CodeDialog(context, new CodeDialog.CodeInputListener() {
                    @Override
                    public void codeInput(String code) {
                        checkCode(code);
                    }
                }).show();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code must be non-empty and exactly six characters after trimming; for
                // example " 12345 " trims to five characters and gets the second message.
                if (TextUtils.isEmpty(editCode.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage("请输入验证码");
                } else if (editCode.getText().toString().trim().length() != 6) {
                    TXToastUtil.getInstatnce().showMessage("请输入正确的验证码");
                } else {
                    checkPhone();
                }
            }
        });
    }

    /**
     * The phone field is filled with the given number and made non-editable, so checkCode and
     * checkPhone always send that number rather than user input.
     */
    public void show(String oldPhone) {
        show();
        this.oldPhone = oldPhone;
        editPhone.setText(oldPhone);
        editPhone.setFocusable(false);
        editPhone.setEnabled(false);
    }

    /**
     * Disables the button and shows the full count at once, leaving the first decrement to the
     * Handler a second later.
     */
    public void sendCode() {
        btnGetCode.setEnabled(false);
        btnGetCode.setText(totalTime + "秒后重获");
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Posts the code typed into CodeDialog, whereas checkPhone sends the editCode text. Both use
     * their Constants value as the URL base and also as the third argument of makePostRequest.
     */
    private void checkCode(String code) {
        LoginFactory factory = new LoginFactory();
        factory.setUuid(DeviceIdUtil.getDeviceId(context));
        factory.setPhone(editPhone.getText().toString().trim());
        factory.setCode(code);
        String url = factory.getUrlWithQueryString(Constants.URL_CHECK_IMG_CODE);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_CHECK_IMG_CODE);
    }

    private void checkPhone() {
        LoginFactory factory = new LoginFactory();
        factory.setUuid(DeviceIdUtil.getDeviceId(context));
        factory.setPhone(editPhone.getText().toString().trim());
        factory.setCode(editCode.getText().toString().trim());
        String url = factory.getUrlWithQueryString(Constants.URL_USER_CHECK_BIND);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_USER_CHECK_BIND);
    }
}
