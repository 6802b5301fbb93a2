/*
 * Shows the wallet screen: the user's balance, two swipeable tabs with a gradient underline
 * indicator, and the flows for withdrawing money and setting a withdrawal password. A withdrawal
 * needs WeChat authorization and a positive balance, then an amount dialog followed by a password
 * dialog before the request is posted. Setting the password goes through an identity-verification
 * dialog, a bind check and then a password dialog. Every network result arrives in
 * onResponseSuccess, which dispatches on the request tag. After a withdrawal or authorization it
 * refetches user info to refresh the balance label.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.BalanceFactory;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.evmeto.musicnotation.buss.factory.SetPwdFactory;
import com.evmeto.musicnotation.buss.factory.UpdateUserInfoFactory;
import com.evmeto.musicnotation.buss.model.CheckCodeBean;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.QianbaoTabFragmentAdapter;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import com.evmeto.musicnotation.buss.view.PwdSetStepDialog;
import com.evmeto.musicnotation.buss.view.ShenfenYanzhengDialog;
import com.evmeto.musicnotation.buss.view.TixianDialog;
import com.evmeto.musicnotation.wxapi.WxApiUtils;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONObject;

/**
 * 个人中心-钱包余额界面
 */
public class QianbaoActivity extends BaseActivity {

    /**
     * Recreated on each set-password tap; image-code and bind-check responses act on whichever
     * instance the field holds at that moment.
     */
    private ShenfenYanzhengDialog shenfenYanzhengDialog;

    private TextView tvMoney;
    private ViewPager mViewPager;
    private MagicIndicator magicIndicator;
    private QianbaoTabFragmentAdapter fragmentAdapter;
    /**
     * Tab titles in page order; the navigator adapter reads its count and labels from this list,
     * so it must be filled before the navigator is attached.
     */
    private ArrayList<String> mTitleDataList = new ArrayList<>();

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_qianbao, null);
    }

    @Override
    protected void initView() {

        findViewById(R.id.btnBack).setOnClickListener(this);

        tvMoney = findViewById(R.id.tvMoney);
        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator)findViewById(R.id.magic_indicator);
        fragmentAdapter = new QianbaoTabFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(fragmentAdapter);

        mTitleDataList.add("余额明细");
        mTitleDataList.add("提现记录");

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards a null list by showing no tabs; here the list is created with the field
                // and never reassigned, so the count is the two titles added above.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#60ffffff"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#277AEA"));
                colorTransitionPagerTitleView.setText(mTitleDataList.get(index));
                // Tapping a title jumps the pager to that title's index, captured from this call.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#713FE1"),Color.parseColor("#5072EA"),Color.parseColor("#00EBFF"));
                indicator.setMode(1);
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so the underline and
        // title colors follow swipes as well as taps.
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        findViewById(R.id.tvTixian).setOnClickListener(this);
        findViewById(R.id.btnSetPwd).setOnClickListener(this);
        // Balance comes from the in-memory user info and is shown with a currency suffix; it is
        // set again after a user-info refresh.
        tvMoney.setText(AppManager.getInstance().getUserInfo().balance + "元");
        shenfenYanzhengDialog = new ShenfenYanzhengDialog(this);

        // Callers may pick the starting tab with an "index" extra; without one the first tab is
        // shown.
        mViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            finish();
        } else if(view.getId() == R.id.tvTixian){
            // Checks run in order: first WeChat authorization (wechat_auth must equal 1), then a
            // balance above zero; a balance of 0 shows a toast and opens no dialog.
            if(AppManager.getInstance().getUserInfo().wechat_auth == 1){
                if(AppManager.getInstance().getUserInfo().balance > 0){
                    TixianDialog dialog = new TixianDialog(this, new TixianDialog.OnOkClickListener() {
                        @Override
                        public void onOkClickListener(String price) {
                            // The amount confirmed in the first dialog is captured here and sent
                            // together with the password once the password listener fires.
                            PwdSetStepDialog dialog = new PwdSetStepDialog(QianbaoActivity.this, new PwdSetStepDialog.CodeInputListener() {
                                @Override
                                public void codeInput(String pwd) {
                                    showLoading();
                                    tixian(price, pwd);
                                }
                            });
                            dialog.show(true);
                        }
                    });
                    dialog.show();
                }else{
                    TXToastUtil.getInstatnce().showMessage("超过最大可提现额度");
                }
            }else{
                ErrorDialog dialog = new ErrorDialog(this, new ErrorDialog.OnOkClickListener() {
                    @Override
                    public void onOkClickListener() {
                        // Starts WeChat authorization through WxApiUtils; the wx_login event
                        // handled in onRecvNativeMessage reads the profile fields from the same
                        // class.
                        WxApiUtils.getOpenId(QianbaoActivity.this);
                    }
                });
                dialog.setTitle("提示");
                dialog.setContent("您还未进行微信授权，要现在就进行微信授权？");
                dialog.show();
            }
        } else if(view.getId() == R.id.btnSetPwd){
            // A new dialog replaces the one built in initView, so later verification responses go
            // to the dialog now on screen.
            shenfenYanzhengDialog = new ShenfenYanzhengDialog(this);
            shenfenYanzhengDialog.show(AppManager.getInstance().getUserInfo().mobile);
        }
    }

    @Override
    public void onResponseSuccess(String url, Object response) {
        hideLoading();
        // Assumes every successful response is a JSON object; url is the tag passed as the last
        // argument of each request, so branches compare against the same Constants keys.
        JSONObject responseObject = (JSONObject) response;
        if (url.equals(Constants.URL_CHECK_IMG_CODE)){
            CheckCodeBean checkCodeBean = new Gson().fromJson(responseObject.toString(), CheckCodeBean.class);
            // Only a zero code lets the dialog go on to sending the SMS code; other codes leave it
            // open with no message here.
            if (checkCodeBean.code == 0){
                shenfenYanzhengDialog.sendCode();
            }
        } else if(url.equals(Constants.URL_BALANCE_TIXIAN)){
            BaseBean baseBean = new Gson().fromJson(responseObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                TXToastUtil.getInstatnce().showMessage("提现成功");
                // Refetches user info so the balance label reflects the withdrawal.
                getUserInfo();
            }
        } else if(url.equals(Constants.URL_SET_PSW)){
            BaseBean baseBean = new Gson().fromJson(responseObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                TXToastUtil.getInstatnce().showMessage("密码设置成功");
            }
        } else if(url.equals(Constants.URL_USER_CHECK_BIND)){
            BaseBean baseBean = new Gson().fromJson(responseObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                // A passed bind check moves the user from identity verification to password entry.
                // The SMS code that passed it is sent again with the new password.
                final String code = ((TextView) shenfenYanzhengDialog.findViewById(R.id.editCode)).getText().toString().trim();
                // The verification dialog closes before the password dialog opens, so only one is
                // on screen.
                shenfenYanzhengDialog.dismiss();
                PwdSetStepDialog dialog = new PwdSetStepDialog(this, new PwdSetStepDialog.CodeInputListener() {
                    @Override
                    public void codeInput(String pwd) {
                        showLoading();
                        // The captured SMS code travels with the password to setPwd, which sends
                        // it alongside the user's mobile.
                        setPwd(pwd, code);
                    }
                });
                dialog.show();
            }
        } else if(url.equals(Constants.URL_WX_AUTH)){
            BaseBean baseBean = new Gson().fromJson(responseObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                // Marking the cached user as authorized lets the next withdrawal tap pass the
                // check at once, before the refreshed user info arrives.
                AppManager.getInstance().getUserInfo().wechat_auth = 1;
                TXToastUtil.getInstatnce().showMessage("授权成功");

                LoginFactory factory = new LoginFactory();
                String url2 = factory.getUrlWithQueryString(Constants.URL_USER_INFO);
                AppManager.getInstance().makeGetRequest(url2, factory.create(), Constants.URL_USER_INFO);
            }
        } else if(url.equals(Constants.URL_USER_INFO)){
            UserInfoBean userInfoBean = new Gson().fromJson(responseObject.toString(), UserInfoBean.class);
            if(userInfoBean.code == 0){
                // The refreshed user data is stored as JSON under user_info; the label then reads
                // the balance through AppManager.
                TXShareFileUtil.getInstance().putString("user_info", new Gson().toJson(userInfoBean.data));
                tvMoney.setText(AppManager.getInstance().getUserInfo().balance + "元");
            }
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {

    }

    public void onRecvNativeMessage(TXNativeEvent nativeEvent) {
        super.onRecvNativeMessage(nativeEvent);
        // Only wx_login events are handled here; the base class receives every event first.
        if(nativeEvent.eventType.equals("wx_login")){
            showLoading();

            // Copies the WeChat profile held in the static fields of WxApiUtils into the update
            // request.
            UpdateUserInfoFactory factory = new UpdateUserInfoFactory();
            factory.setAddress(WxApiUtils.address);
            factory.setNickname(WxApiUtils.nickName);
            factory.setOpenid(WxApiUtils.openid);
            factory.setUnionid(WxApiUtils.unionid);
            factory.setHead(WxApiUtils.head);

            String url = factory.getUrlWithQueryString(Constants.URL_WX_AUTH);
            AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_WX_AUTH);
        }
    }

    /**
     * 提现
     */
    private void tixian(String price, String pwd){
        // Posts the chosen amount and the withdrawal password; the response is handled under
        // URL_BALANCE_TIXIAN in onResponseSuccess.
        BalanceFactory factory = new BalanceFactory();
        factory.setPrice(price);
        factory.setPwd(pwd);
        String url = factory.getUrlWithQueryString(Constants.URL_BALANCE_TIXIAN);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_BALANCE_TIXIAN);
    }

    /**
     * 设置密码
     */
    private void setPwd(String pwd, String code){
        //设置 提现密码
        SetPwdFactory factory = new SetPwdFactory();
        factory.setPwd(pwd); //新密码
        // The same password fills both the new and the confirm field, since the dialog collects it
        // once.
        factory.setRepeat_pwd(pwd); //确认新密码
        // Mobile comes from the cached user, the same number passed to the verification dialog.
        factory.setMobile(AppManager.getInstance().getUserInfo().mobile);
        factory.setCode(code);
        String url = factory.getUrlWithQueryString(Constants.URL_SET_PSW);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_SET_PSW);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(){
        // Same request as the one sent after WeChat authorization; its response updates stored
        // user info and the balance label.
        LoginFactory factory = new LoginFactory();
        String url2 = factory.getUrlWithQueryString(Constants.URL_USER_INFO);
        AppManager.getInstance().makeGetRequest(url2, factory.create(), Constants.URL_USER_INFO);
    }
}
