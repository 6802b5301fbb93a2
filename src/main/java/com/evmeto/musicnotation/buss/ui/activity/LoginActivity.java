/*
 * Login screen for phone-plus-code sign-in and WeChat sign-in. Every network reply arrives in
 * onResponseSuccess and is routed by its tag string. The "get code" flow validates the phone,
 * opens CodeDialog, posts the entered code through codeInput, and on success runs a 60-second
 * resend countdown driven by what-0 messages on mMainHandler. A phone login or a WeChat login that
 * returns a token stores it, then requests user info and registers the push id. The user-info
 * reply is cached and opens MainActivity. A WeChat reply without a token goes to BindPhoneActivity
 * instead. A privacy-consent dialog appears until the user accepts it once.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.evmeto.musicnotation.buss.factory.ThirdLoginFactory;
import com.evmeto.musicnotation.buss.factory.UpdateUserInfoFactory;
import com.evmeto.musicnotation.buss.model.CheckCodeBean;
import com.evmeto.musicnotation.buss.model.CommonInfoBean;
import com.evmeto.musicnotation.buss.model.LoginBean;
import com.evmeto.musicnotation.buss.model.LoginBgBean;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.view.CodeDialog;
import com.evmeto.musicnotation.buss.view.RegisterXieyiDialog;
import com.evmeto.musicnotation.wxapi.WxApiUtils;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.DeviceIdUtil;
import com.tincent.android.utils.TXRegexUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import java.util.Collections;

import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements CodeDialog.CodeInputListener{
    private static final int SDK_AUTH_FLAG = 2;
    private static final int SDK_USER_INFO = 3;
    private ImageView imgBg;
    private TextView btnGetCode;
    private EditText editPhone,editCode;
    private CheckBox cb_agree;
    /**
     * Seconds left before a new code can be requested. It counts down once per tick and resets to
     * 60 when it goes below zero.
     */
    private int totalTime = 60;

    @Override
    public void onResponseSuccess(String msg, Object o) {
        hideLoading();
        JSONObject object = (JSONObject) o;
        if (msg.equals(Constants.URL_CHECK_IMG_CODE)) {
            CheckCodeBean checkCodeBean = new Gson().fromJson(object.toString(), CheckCodeBean.class);
            if (checkCodeBean.code == 0){
                // The button stays disabled during the countdown; the first tick is scheduled one
                // second later.
                btnGetCode.setEnabled(false);
                btnGetCode.setText(totalTime+"秒后重获");
                mMainHandler.sendEmptyMessageDelayed(0,1000);
            }
        } else if (msg.equals(Constants.URL_LOGIN)) {
            LoginBean loginBean = new Gson().fromJson(object.toString(), LoginBean.class);
            if (loginBean.code == 0){
                // The token is stored before getUserInfo and setPushId are sent.
                TXShareFileUtil.getInstance().putString("token",loginBean.data.token);
                getUserInfo();
                setPushId();
            }
        }else if (msg.equals(Constants.URL_USER_INFO+"LOGIN")) {
            // The "LOGIN" suffix matches the tag getUserInfo uses, which separates this reply from
            // other user-info requests.
            UserInfoBean loginBean = new Gson().fromJson(object.toString(), UserInfoBean.class);
            if (loginBean.code == 0){
                // The profile is cached as JSON under "user_info" before the main screen opens;
                // finishing removes the login screen from the back stack.
                TXShareFileUtil.getInstance().putString("user_info", new Gson().toJson(loginBean.data));
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else if (msg.equals(Constants.URL_USER_INFO+"Bind")) {
            BaseBean bean = new Gson().fromJson(object.toString(), BaseBean.class);
            if (bean.code == 0){
                finish();
            }
        } else if (msg.equals(Constants.URL_THIRD_LOGIN)) {

            LoginBean loginBean = new Gson().fromJson(object.toString(), LoginBean.class);
            if (loginBean.code == 0){
                //token为空跳绑定页
                if (TextUtils.isEmpty(loginBean.data.token)){
                    // The login screen is not finished here, so leaving the bind page returns to
                    // it.
                    startActivity(new Intent(this, BindPhoneActivity.class));
                } else {
                    TXShareFileUtil.getInstance().putString("token",loginBean.data.token);
                    getUserInfo();
                    setPushId();
                }
            }
        }else if (msg.equals(Constants.URL_LOGIN_BG)) {

            LoginBgBean loginBean = new Gson().fromJson(object.toString(), LoginBgBean.class);
            if (loginBean.code == 0){
                if (loginBean.data != null && loginBean.data.size() > 0){
                    // Shuffling and then taking the first entry shows a random background each
                    // time. A null or empty list leaves imgBg unchanged.
                    Collections.shuffle(loginBean.data);
                    Glide.with(this)
                            .load(loginBean.data.get(0).pic)
                            .into(imgBg);
                }
            }
        }else if (msg.equals(Constants.URL_COMMON_CONFIG)) {

            CommonInfoBean loginBean = new Gson().fromJson(object.toString(), CommonInfoBean.class);
            if (loginBean.code == 0){
                // Cached so the privacy and terms links can be read later without another request.
                TXShareFileUtil.getInstance().putString("common_info", new Gson().toJson(loginBean.data));
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 0 is the countdown tick. From 60 the label goes 59, 58 … 0. The next tick makes it
        // -1, resets it to 60 and re-enables the button as "重新获取", about 61 seconds after the code
        // was sent.
        if (msg.what == 0){
            totalTime--;
            if (totalTime < 0){
                totalTime = 60;
                // Drops any tick still queued so the countdown cannot continue after the reset.
                mMainHandler.removeMessages(0);
                btnGetCode.setEnabled(true);
                btnGetCode.setText("重新获取");
            }else {
                btnGetCode.setText(totalTime+"秒后重获");
                mMainHandler.sendEmptyMessageDelayed(0,1000);
            }
        }
        return false;
    }

    @Override
    public void onResponseFailed(TXNetworkEvent ev) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent ev) {

    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_login, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnGetCode).setOnClickListener(this);
        editPhone = findViewById(R.id.editPhone);
        editCode = findViewById(R.id.editCode);
        imgBg = findViewById(R.id.imgBg);
        cb_agree = findViewById(R.id.cb_agree);
        btnGetCode = findViewById(R.id.btnGetCode);
        btnGetCode.setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvWx).setOnClickListener(this);
        findViewById(R.id.tvYinsi).setOnClickListener(this);
        findViewById(R.id.tvTiaokuan).setOnClickListener(this);

        // Prefills the phone number from user info stored earlier, when there is any.
        UserInfoBean.UserInfo userInfo = AppManager.getInstance().getUserInfo();
        if (userInfo != null){
            editPhone.setText(userInfo.mobile);
        }

        // The consent dialog shows until "showPravicy" is saved as true by its OK button.
        boolean showPravicy = TXShareFileUtil.getInstance().getBoolean("showPravicy",false);
        if (!showPravicy) {
            RegisterXieyiDialog registerXieyiDialog = new RegisterXieyiDialog(this);
            registerXieyiDialog.show();

            registerXieyiDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerXieyiDialog.dismiss();
                    // Declining consent closes the login screen.
                    finish();
                }
            });
            registerXieyiDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TXShareFileUtil.getInstance().putBoolean("showPravicy", true);
                    registerXieyiDialog.dismiss();
                    // Permission checks and application re-initialisation run only after the user
                    // accepts.
                    checkPermission();
                    MusicalApplication.getInstance().reDoInit();
                }
            });
        }

        MusicalApplication.getInstance().finishOthers(this);
    }

    @Override
    protected void initData() {
        getLoginBg();
        getCommonConfig();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            // Checks run in order: phone not empty, phone a valid mobile number, code not empty,
            // code exactly 6 characters after trimming, agreement box ticked. The first failure
            // shows a toast and stops the login.
            if (TextUtils.isEmpty(editPhone.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请输入手机号");
                return;
            } else if (!TXRegexUtil.isMobileNumber(editPhone.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请输入正确的手机号");
                return;
            }else if (TextUtils.isEmpty(editCode.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请输入验证码");
                return;
            } else if (!(editCode.getText().toString().trim().length() == 6)) {
                TXToastUtil.getInstatnce().showMessage("请输入正确的验证码");
                return;
            }else if (!cb_agree.isChecked()) {
                TXToastUtil.getInstatnce().showMessage("请阅读并同意用户条款与隐私政策");
                return;
            }
            showLoading();
            login();
        } else if (v.getId() == R.id.btnGetCode) {
            if (TextUtils.isEmpty(editPhone.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请输入手机号");
                return;
            } else if (!TXRegexUtil.isMobileNumber(editPhone.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请输入正确的手机号");
                return;
            }
            // This activity is the dialog's listener, so the code the user types comes back
            // through codeInput.
            CodeDialog codeDialog = new CodeDialog(this,this);
            codeDialog.show();
        }else if (v.getId() == R.id.tvWx) {
            // The WeChat result arrives later as a "wx_login" native event. onRecvNativeMessage
            // then reads the openid, head and nickname that WxApiUtils holds.
            WxApiUtils.getOpenId(this);
        }else if (v.getId() == R.id.tvYinsi) {
            // With nothing cached the default is "", which Gson parses to null. The config is then
            // fetched again and the user has to tap once more.
            CommonInfoBean.CommonInfo commonInfo = new Gson().fromJson(TXShareFileUtil.getInstance().getString("common_info",""),CommonInfoBean.CommonInfo.class);
            if (commonInfo == null) {
                getCommonConfig();
                return;
            }
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("webUrl", commonInfo.h5_pt_link);
            startActivity(intent);
        }else if (v.getId() == R.id.tvTiaokuan) {
            CommonInfoBean.CommonInfo commonInfo = new Gson().fromJson(TXShareFileUtil.getInstance().getString("common_info",""),CommonInfoBean.CommonInfo.class);
            if (commonInfo == null) {
                getCommonConfig();
                return;
            }
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("webUrl", commonInfo.h5_ut_link);
            startActivity(intent);
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent ev) {
        super.onRecvNativeMessage(ev);

        // Loading is shown here and hidden either by the agreement check in thirdLoginWx or by the
        // network reply.
        if (ev.eventType.equals("wx_login")){
            showLoading();
            thirdLoginWx();
        }
    }

    private void thirdLoginWx(){

        // For WeChat, consent is checked only after authorization has returned, so loading must be
        // hidden before stopping.
        if (!cb_agree.isChecked()) {
            hideLoading();
            TXToastUtil.getInstatnce().showMessage("请阅读并同意用户条款与隐私政策");
            return;
        }

        ThirdLoginFactory factory = new ThirdLoginFactory();
        factory.setType("weixin");
        factory.setOpenid(WxApiUtils.openid);
        factory.setHead(WxApiUtils.head);
        factory.setUsername(WxApiUtils.nickName);
        String queryParams = factory.getUrlWithQueryString(Constants.URL_THIRD_LOGIN);
        AppManager.getInstance().makePostRequest(queryParams, factory.create(),
                Constants.URL_THIRD_LOGIN);
    }

    private void login() {
        LoginFactory factory = new LoginFactory();
        factory.setPhone(editPhone.getText().toString().trim());
        factory.setCode(editCode.getText().toString().trim());
        // The device id and the global PUSH_ID are sent along with the login credentials.
        factory.setDeviceId(DeviceIdUtil.getDeviceId(LoginActivity.this));
        factory.setPushId(Constants.PUSH_ID);
        String queryParams = factory.getUrlWithQueryString(Constants.URL_LOGIN);
        AppManager.getInstance().makePostRequest(queryParams, factory.create(),
                Constants.URL_LOGIN);
    }

    private void checkCode(String code) {
        LoginFactory factory = new LoginFactory();
        // The device id is sent as uuid together with the phone number and the code from the
        // dialog.
        factory.setUuid(DeviceIdUtil.getDeviceId(LoginActivity.this));
        factory.setPhone(editPhone.getText().toString().trim());
        factory.setCode(code);
        String queryParams = factory.getUrlWithQueryString(Constants.URL_CHECK_IMG_CODE);
        AppManager.getInstance().makePostRequest(queryParams, factory.create(),
                Constants.URL_CHECK_IMG_CODE);
    }

    private void getUserInfo() {
        LoginFactory factory = new LoginFactory();
        String queryParams = factory.getUrlWithQueryString(Constants.URL_USER_INFO);
        // The "LOGIN" tag routes the reply to the branch that caches the profile and opens
        // MainActivity.
        AppManager.getInstance().makeGetRequest(queryParams, factory.create(),
                Constants.URL_USER_INFO+"LOGIN");
    }

    private void setPushId() {
        UpdateUserInfoFactory factory = new UpdateUserInfoFactory();
        // Registers this device's push id with the server as an "android" device for the newly
        // signed-in user.
        factory.setDev_type("android");
        factory.setPushId(Constants.PUSH_ID);
        factory.setDeviceId(DeviceIdUtil.getDeviceId(LoginActivity.this));
        String queryParams = factory.getUrlWithQueryString(Constants.URL_SET_PUSH);
        AppManager.getInstance().makePostRequest(queryParams, factory.create(),
                Constants.URL_SET_PUSH);
    }

    private void getLoginBg() {
        LoginFactory factory = new LoginFactory();
        String queryParams = factory.getUrlWithQueryString(Constants.URL_LOGIN_BG);
        // Requests backgrounds of type "0"; the reply picks one at random.
        factory.setType("0");
        AppManager.getInstance().makeGetRequest(queryParams, factory.create(),
                Constants.URL_LOGIN_BG);
    }

    @Override
    public void codeInput(String code) {
        // Loading stays visible until onResponseSuccess hides it.
        showLoading();
        checkCode(code);
    }

    private void getCommonConfig() {
        CommonFactory factory = new CommonFactory();
        String queryParams = factory.getUrlWithQueryString(Constants.URL_COMMON_CONFIG);
        AppManager.getInstance().makeGetRequest(queryParams, factory.create(),
                Constants.URL_COMMON_CONFIG);
    }
}
