/*
 * Binds a phone number to the WeChat identity held in WxApiUtils and then signs the user in.
 * Getting a code first checks the phone, then opens a CodeDialog; the entered code is posted with
 * the device id and phone, and a zero result starts a 60-second countdown on btnGetCode driven by
 * mMainHandler message 0. Binding posts the phone, SMS code and WeChat fields. A zero result
 * stores the token and requests the user info and push registration. A zero user-info result
 * stores user_info and opens MainActivity. Every response is dispatched in onResponseSuccess by
 * the tag given when the request was made.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.evmeto.musicnotation.buss.factory.UpdateUserInfoFactory;
import com.evmeto.musicnotation.buss.model.CheckCodeBean;
import com.evmeto.musicnotation.buss.model.LoginBean;
import com.evmeto.musicnotation.buss.model.LoginBgBean;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.view.CodeDialog;
import com.evmeto.musicnotation.wxapi.WxApiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.DeviceIdUtil;
import com.tincent.android.utils.TXRegexUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import java.util.Collections;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements CodeDialog.CodeInputListener{
    private EditText editPhone;
    private EditText editCode;
    private TextView btnGetCode;
    /**
     * Seconds left on the resend countdown; it is put back to 60 when a countdown ends, so each
     * new countdown starts from 60.
     */
    private int totalTime = 60;
    private ImageView imgBg;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_bind_phone, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBind).setOnClickListener(this);
        findViewById(R.id.btnGetCode).setOnClickListener(this);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editCode = (EditText) findViewById(R.id.editCode);
        imgBg = (ImageView) findViewById(R.id.imgBg);
        btnGetCode = (TextView) findViewById(R.id.btnGetCode);
        btnGetCode.setOnClickListener(this);

        findViewById(R.id.btnBind).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getLoginBg();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is the once-a-second countdown tick, first sent after a successful code check.
        if (msg.what == 0) {
            totalTime--;
            // The button already shows 60 when the first tick arrives, so the ticks show 59 down
            // to 0 and the tick that takes totalTime to -1 ends the countdown. That is about 61
            // seconds before the button is enabled again.
            if (totalTime < 0) {
                totalTime = 60;
                mMainHandler.removeMessages(0);
                btnGetCode.setEnabled(true);
                btnGetCode.setText("重新获取");
            } else {
                btnGetCode.setText(totalTime + "秒后重获");
                mMainHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBind) {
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
            // After trimming, the SMS code must be exactly 6 characters long; its content is not
            // checked here.
            if (editCode.getText().toString().trim().length() != 6) {
                TXToastUtil.getInstatnce().showMessage("请输入正确的验证码");
                return;
            }
            // The loading indicator is hidden at the top of onResponseSuccess, whichever response
            // arrives.
            showLoading();
            bind();

        } else if (v.getId() == R.id.btnGetCode) {
            if (TextUtils.isEmpty(editPhone.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请输入手机号");
                return;
            }
            if (!TXRegexUtil.isMobileNumber(editPhone.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请输入正确的手机号");
                return;
            }
            // This activity is passed as the CodeInputListener, so the code typed in the dialog
            // arrives in codeInput.
            new CodeDialog(BindPhoneActivity.this, BindPhoneActivity.this).show();
        } else if (v.getId() == R.id.tvWx) {
            WxApiUtils.getOpenId(BindPhoneActivity.this);
        }
    }

    private void bind() {
        LoginFactory factory = new LoginFactory();
        factory.setPhone(editPhone.getText().toString().trim());
        factory.setCode(editCode.getText().toString().trim());

        // The WeChat fields are read from WxApiUtils' static fields at the moment bind runs. They
        // carry whatever WxApiUtils last stored.
        factory.setUnionid(WxApiUtils.unionid);
        factory.setOpenid(WxApiUtils.openid);

        factory.setNickname(WxApiUtils.nickName);
        factory.setAddress(WxApiUtils.address);
        factory.setHead(WxApiUtils.head);
        String url = factory.getUrlWithQueryString(Constants.URL_BIND);
        // The third argument is the tag that onResponseSuccess compares against to recognise this
        // response.
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_BIND);
    }

    private void checkCode(String code) {
        LoginFactory factory = new LoginFactory();
        factory.setUuid(DeviceIdUtil.getDeviceId(BindPhoneActivity.this));
        factory.setPhone(editPhone.getText().toString().trim());
        factory.setCode(code);
        String url = factory.getUrlWithQueryString(Constants.URL_CHECK_IMG_CODE);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_CHECK_IMG_CODE);
    }

    @Override
    public void onResponseSuccess(String url, Object response) {
        hideLoading();
        JSONObject object = (JSONObject) response;
        // Each branch matches a tag passed to makePostRequest or makeGetRequest. A response whose
        // tag matches no branch, such as URL_SET_PUSH, only hides the loading indicator.
        if (url.equals(Constants.URL_CHECK_IMG_CODE)) {
            CheckCodeBean bean = new Gson().fromJson(object.toString(), CheckCodeBean.class);
            // A nonzero code leaves the button enabled and starts no countdown, so the user can
            // ask again at once.
            if (bean.code == 0) {
                btnGetCode.setEnabled(false);
                btnGetCode.setText(totalTime + "秒后重获");
                mMainHandler.sendEmptyMessageDelayed(0, 1000);
            }
        } else if (url.equals(Constants.URL_BIND)) {
            LoginBean loginBean = new Gson().fromJson(object.toString(), LoginBean.class);
            if (loginBean.code == 0) {
                // The token is stored under the "token" key, and only then are the follow-up
                // requests sent.
                TXShareFileUtil.getInstance().putString("token", loginBean.data.token);
                getUserInfo();
            }
        } else if (url.equals(Constants.URL_USER_INFO + "Bind")) {
            UserInfoBean userInfoBean = new Gson().fromJson(object.toString(), UserInfoBean.class);
            if (userInfoBean.code == 0) {
                // The data part is serialized back to JSON and stored under "user_info".
                TXShareFileUtil.getInstance().putString("user_info", new Gson().toJson(userInfoBean.data));
                startActivity(new Intent(BindPhoneActivity.this, MainActivity.class));
                // Finishing removes this screen from the back stack, so Back from MainActivity
                // does not return here.
                finish();
            }
        } else if (url.equals(Constants.URL_LOGIN_BG)) {
            LoginBgBean loginBgBean = new Gson().fromJson(object.toString(), LoginBgBean.class);
            if (loginBgBean.code == 0) {
                if (loginBgBean.data != null && loginBgBean.data.size() > 0) {
                    // Shuffling before taking element 0 shows a random one of the returned
                    // backgrounds each time.
                    Collections.shuffle(loginBgBean.data);
                    // Loading, empty and failed states all show a transparent colour, so no
                    // placeholder image appears. The picture is cached in memory and on disk.
                    ImageLoader.getInstance().displayImage(loginBgBean.data.get(0).pic, imgBg, new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.color.transparent)
                            .showImageForEmptyUri(R.color.transparent)
                            .imageScaleType(ImageScaleType.NONE_SAFE)
                            .showImageOnFail(R.color.transparent)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .displayer(new SimpleBitmapDisplayer())
                            .build());
                }
            }
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    /**
     * Sends two requests together without waiting for either: the user-info GET and a POST that
     * registers the push id with "android" and the device id.
     */
    private void getUserInfo() {
        LoginFactory factory = new LoginFactory();
        String url = factory.getUrlWithQueryString(Constants.URL_USER_INFO);
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_USER_INFO + "Bind");

        UpdateUserInfoFactory updateUserInfoFactory = new UpdateUserInfoFactory();
        updateUserInfoFactory.setDev_type("android");
        updateUserInfoFactory.setPushId(Constants.PUSH_ID);
        updateUserInfoFactory.setDeviceId(DeviceIdUtil.getDeviceId(BindPhoneActivity.this));
        String urlPushId = updateUserInfoFactory.getUrlWithQueryString(Constants.URL_SET_PUSH);
        AppManager.getInstance().makePostRequest(urlPushId, updateUserInfoFactory.create(), Constants.URL_SET_PUSH);
    }

    @Override
    public void codeInput(String code) {
        showLoading();
        checkCode(code);
    }

    /**
     * Requests the backgrounds for the screen's picture, with type "0" set on the factory, as the
     * first step after the views are set up.
     */
    private void getLoginBg() {
        LoginFactory factory = new LoginFactory();
        String url = factory.getUrlWithQueryString(Constants.URL_LOGIN_BG);
        factory.setType("0");
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_LOGIN_BG);
    }

}
