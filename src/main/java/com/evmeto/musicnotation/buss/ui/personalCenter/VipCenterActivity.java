/*
 * Drives a membership purchase screen: it loads the plan list, the member benefit icons and the
 * user's profile, then walks the user through order creation and payment. Every request goes
 * through AppManager with a key, and onResponseSuccess dispatches on that key, so each request
 * method pairs with one response branch. Buying runs in a fixed order. A plan must be picked
 * first, then createOrder returns an order and PayDialog chooses balance, WeChat or Alipay. A
 * scan-type pay order is shown in PayStep2Dialog, and its button requests the app-type pay order
 * that opens the WeChat or Alipay client. A redemption code path refreshes plans, icons and
 * profile on success.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.aliapi.PayResult;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.CreaterOrderFactory;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.evmeto.musicnotation.buss.factory.MemberFactory;
import com.evmeto.musicnotation.buss.model.CommonInfoBean;
import com.evmeto.musicnotation.buss.model.CreateOrderResultBean;
import com.evmeto.musicnotation.buss.model.CreatePayOrderResultBean;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.model.VipInfoBean;
import com.evmeto.musicnotation.buss.model.VipListBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.VipListAdapter;
import com.evmeto.musicnotation.buss.view.DuihuanDialog;
import com.evmeto.musicnotation.buss.view.PayDialog;
import com.evmeto.musicnotation.buss.view.PayStep2Dialog;
import com.evmeto.musicnotation.buss.view.PwdDialog;
import com.evmeto.musicnotation.buss.view.VipInfoDialog;
import com.evmeto.musicnotation.wxapi.WxApiUtils;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.TXHorizontalListView;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fields below carry the selection, the created order and the chosen payment route between
 * network callbacks, since each step's answer arrives in a separate onResponseSuccess call.
 */
public class VipCenterActivity extends BaseActivity {
    private TextView tvTime;
    private LinearLayout llVipInfo;
    private VipListAdapter vipListAdapter;
    /**
     * Position of the selected plan in vipListAdapter; -1 means none is chosen, and then the buy
     * button shows a prompt instead of ordering.
     */
    private int curIndex = -1;
    /**
     * Last benefit list response, kept so tapping llVipInfo can show it in VipInfoDialog.
     */
    private VipInfoBean vipInfoBean;
    /**
     * Order returned by the create-order request; both payment steps reuse its order id, so it
     * must be set before any pay order is requested.
     */
    private CreateOrderResultBean orderResultBean;
    /**
     * pay_way of the latest pay-order request; it is appended to the request key and read again
     * when the answer arrives to tell the scan step from the app step.
     */
    private String payType;
    private PwdDialog pwdDialog;
    /**
     * Profile read once in initView; the benefit icons choose their logo from its member_status.
     */
    private UserInfoBean.UserInfo userInfo;

    @Override
    public void onResponseSuccess(String url, Object obj) {
        // The spinner is cleared before any branch runs, pairing with the showLoading called
        // before each request.
        hideLoading();
        JSONObject response = (JSONObject) obj;
        // url here is the key passed as the third argument of makeGetRequest or makePostRequest,
        // not the full request address.
        if (url.equals(Constants.URL_MEMBER_LIST)) {
            Gson gson = new Gson();
            VipListBean vipListBean = gson.fromJson(response.toString(), VipListBean.class);
            // Only code 0 updates the list; any other code leaves the adapter as it was.
            if (vipListBean.code == 0) {
                vipListAdapter.setData(vipListBean.data);
            }
        } else if (url.equals(Constants.URL_MEMBER_AUTH)) {
            Gson gson = new Gson();
            BaseBean vipListBean = gson.fromJson(response.toString(), BaseBean.class);
            if (vipListBean.code == 0) {
                TXToastUtil.getInstatnce().showMessage("兑换成功");
                // Redeeming changes membership, so plans, benefit icons and profile are all
                // fetched again.
                getVipsPrice();
                getVipsInfo();
                getUserInfo();
            }
        } else if (url.equals(Constants.URL_MEB_LIST)) {
            Gson gson = new Gson();
            vipInfoBean = gson.fromJson(response.toString(), VipInfoBean.class);
            if (vipInfoBean.code == 0) {
                // Icons are rebuilt from scratch on each load, so repeated answers do not stack
                // duplicates.
                llVipInfo.removeAllViews();
                for (VipInfoBean.VipInfo info : vipInfoBean.data) {
                    // Each icon is 20 dp square with 6 dp on the left and right, converted to
                    // pixels for the current screen density.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AndroidUtil.dip2px(this, 20.0F), AndroidUtil.dip2px(this, 20.0F));
                    llVipInfo.setGravity(Gravity.CENTER_VERTICAL);
                    ImageView imageView = new ImageView(this);
                    params.setMargins(AndroidUtil.dip2px(this, 6.0F), 0, AndroidUtil.dip2px(this, 6.0F), 0);
                    imageView.setLayoutParams(params);
                    // Members (member_status 1) get the logo image, everyone else the logo_def
                    // image.
                    if(userInfo.member_status == 1){
                        Glide.with(this).load(info.logo).into(imageView);
                    }else{
                        Glide.with(this).load(info.logo_def).into(imageView);
                    }
                    llVipInfo.addView(imageView);
                }
            }
        } else if (url.equals(Constants.URL_CREATE_ORDER)) {
            Gson gson = new Gson();
            orderResultBean = gson.fromJson(response.toString(), CreateOrderResultBean.class);
            if (orderResultBean.code == 0) {
                // who is 2 for balance, 0 for WeChat and 1 for Alipay; it is stored in curType so
                // the later steps know which provider to call.
                new PayDialog(this, new PayDialog.OnPayTypeClickListener() {
                    @Override
                    public void onPayTypeClickListener(int who) {
                        curType = who;
                        if(who == 2){
                            // Balance payment asks for a password, and the entered code is posted
                            // with pay_way "balance" straight to the pay-order endpoint under the
                            // plain URL_CREATE_PAY_ORDER key.
                            pwdDialog = new PwdDialog(VipCenterActivity.this, new PwdDialog.CodeInputListener() {
                                @Override
                                public void codeInput(String code) {
                                    pwdDialog.dismiss();
                                    showLoading();
                                    CreaterOrderFactory createrOrderFactory = new CreaterOrderFactory();
                                    createrOrderFactory.setOrderID(orderResultBean.data.order_id);
                                    createrOrderFactory.setPay_way("balance");
                                    createrOrderFactory.setPwd(code);
                                    String url = createrOrderFactory.getUrlWithQueryString(Constants.URL_CREATE_PAY_ORDER);
                                    AppManager.getInstance().makePostRequest(url, createrOrderFactory.create(), Constants.URL_CREATE_PAY_ORDER);

                                }
                            });
                            pwdDialog.show();
                        }else if (who == 0) {
                            //微信
                            createPayOrder(orderResultBean.data, "wechat_scan");
                        } else if (who == 1) {
                            //支付宝
                            createPayOrder(orderResultBean.data, "alipay_scan");
                        }
                    }
                }).show(orderResultBean.data);
            }
        } else if (url.equals(Constants.URL_CREATE_PAY_ORDER + payType)) {
            // Matches answers to createPayOrder, whose key is URL_CREATE_PAY_ORDER followed by the
            // pay_way; for example "alipay_scan" gives URL_CREATE_PAY_ORDER + "alipay_scan".
            Gson gson = new Gson();
            CreatePayOrderResultBean createrOrderResultBean = gson.fromJson(response.toString(), CreatePayOrderResultBean.class);
            // A wechat_scan or alipay_scan answer is shown in PayStep2Dialog with curType; the
            // dialog's button then requests the matching app-type pay order for the same order id,
            // whose answer lands in the else branch.
            if(payType.contains("_scan")){
                new PayStep2Dialog(this, new PayStep2Dialog.OnPayTypeClickListener() {
                    @Override
                    public void onPayClickListener() {
                        // The spinner is shown again because hideLoading already ran for the scan
                        // answer.
                        showLoading();
                        if (curType == 0) {
                            //微信
                            createPayOrder(orderResultBean.data, "wechat_app");
                        } else if (curType == 1) {
                            //支付宝
                            createPayOrder(orderResultBean.data, "alipay_app");
                        }
                    }
                }).show(createrOrderResultBean.data, curType);
            }else{
                // Reached for wechat_app or alipay_app answers: curType 0 hands the data to
                // WxApiUtils, 1 starts the Alipay client.
                if (curType == 0) {
                    //微信
                    WxApiUtils.pay(this, createrOrderResultBean.data);
                } else if (curType == 1) {
                    //支付宝
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // payV2 blocks until the Alipay flow finishes, so it runs on its own
                            // thread; the second argument asks the SDK to show its loading UI.
                            PayTask alipay = new PayTask(VipCenterActivity.this);
                            Map<String, String> result = alipay.payV2(createrOrderResultBean.data.payParam.alipay_app, true);
                            Log.i("msp", result.toString());

                            // The result map returns to the main thread as a message tagged
                            // SDK_PAY_FLAG, which handleMessage checks for.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mMainHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        }else if (url.equals(Constants.URL_USER_INFO)) {
            Gson gson = new Gson();
            UserInfoBean userInfoBean = gson.fromJson(response.toString(), UserInfoBean.class);
            if (userInfoBean.code == 0) {
                // The fresh profile is saved as JSON under "user_info", and the user read back
                // through AppManager then drives the expiry text and button label.
                TXShareFileUtil.getInstance().putString("user_info", new Gson().toJson(userInfoBean.data));
                UserInfoBean.UserInfo userInfoCache = AppManager.getInstance().getUserInfo();
                if(userInfoCache != null) {
                    if(userInfoCache.member_status == 1){
                        // member_end_time is in seconds and Date takes milliseconds; multiplying
                        // by 1000L also makes the product a long.
                        tvTime.setText(TXDateUtil.date2Str(new Date(userInfoCache.member_end_time * 1000L), " yyyy-MM-dd") + "到期");
                        ((Button)findViewById(R.id.btnBuy)).setText("点击续费");
                    }else{
                        // Non-members see a sign-up prompt, and the button reads as opening rather
                        // than renewing.
                        tvTime.setText("专属权益，开通既得");
                        ((Button)findViewById(R.id.btnBuy)).setText("点击开通");
                    }
                }
            }
        }
    }

    /**
     * what value marking the message that carries an Alipay result.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Payment route chosen in PayDialog: 0 WeChat, 1 Alipay, 2 balance, -1 before any choice.
     */
    private int curType = -1;

    @Override
    public void onResponseDataEmpty(TXNetworkEvent rtmNetworkEvent) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent rtmNetworkEvent) {

    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_vip_center, null);
    }

    @Override
    protected void initView() {
        // Shared settings saved under "common_info"; with nothing stored, Gson turns "" into null,
        // so the explanation text is set only when settings exist.
        CommonInfoBean.CommonInfo commonInfo = new Gson().fromJson(TXShareFileUtil.getInstance().getString("common_info", ""), CommonInfoBean.CommonInfo.class);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnBuy).setOnClickListener(this);
        findViewById(R.id.btnDuihuan).setOnClickListener(this);
        llVipInfo = (LinearLayout) findViewById(R.id.llVipInfo);
        // The icon row itself is clickable and opens the benefit details.
        llVipInfo.setOnClickListener(this);

        TextView tvShuoming = (TextView) findViewById(R.id.tvShuoming);
        tvTime = (TextView) findViewById(R.id.tvTime);
        if (commonInfo != null)
            tvShuoming.setText(commonInfo.member_renewal_instructions);


        TXHorizontalListView gridview = (TXHorizontalListView) findViewById(R.id.gvVip);
        vipListAdapter = new VipListAdapter(this);
        gridview.setAdapter(vipListAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept for createOrder and given to the adapter so it can mark the
                // chosen plan.
                curIndex = position;
                vipListAdapter.setCurIndex(position);
            }
        });

        // Initial labels come from the cached profile; onResume's getUserInfo redraws them once
        // the server answers.
        userInfo = AppManager.getInstance().getUserInfo();
        if(userInfo != null) {
            if(userInfo.member_status == 1){
                tvTime.setText(TXDateUtil.date2Str(new Date(userInfo.member_end_time * 1000L), " yyyy-MM-dd") + "到期");
                ((Button)findViewById(R.id.btnBuy)).setText("点击续费");
            }else{
                tvTime.setText("专属权益，开通既得");
                ((Button)findViewById(R.id.btnBuy)).setText("点击开通");
            }
        }

    }

    @Override
    protected void initData() {
        // One spinner covers both requests, and the first answer to arrive hides it.
        showLoading();
        getVipsPrice();
        getVipsInfo();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == SDK_PAY_FLAG) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            TextUtils.equals(resultStatus, "9000");
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnBuy) {
            // Ordering needs a selected plan; otherwise a toast asks the user to pick one.
            if (curIndex == -1) {
                TXToastUtil.getInstatnce().showMessage("请选择续费产品");
            } else {
                showLoading();
                createOrder();
            }
        } else if (v.getId() == R.id.llVipInfo) {
            // Shows whichever benefit list was last loaded.
            new VipInfoDialog(this).show(vipInfoBean);
        } else if (v.getId() == R.id.btnDuihuan) {
            // The code typed into the redeem dialog is posted as the member auth request, and its
            // answer is handled in the URL_MEMBER_AUTH branch.
            new DuihuanDialog(this, new DuihuanDialog.OnOkClickListener() {
                @Override
                public void onRename(String value) {
                    showLoading();
                    MemberFactory memberFactory = new MemberFactory();
                    memberFactory.setCode(value);
                    String url = memberFactory.getUrlWithQueryString(Constants.URL_MEMBER_AUTH);
                    AppManager.getInstance().makePostRequest(url, memberFactory.create(), Constants.URL_MEMBER_AUTH);
                }
            }).show();
        }
    }

    @Override
    protected void onResume() {
        // The profile is fetched on every resume, so coming back from the WeChat or Alipay client
        // redraws the expiry date.
        super.onResume();
        getUserInfo();
    }

    /**
     * Requests the plan list, which the URL_MEMBER_LIST branch loads into the adapter.
     */
    private void getVipsPrice() {
        CommonFactory commonFactory = new CommonFactory();
        String url = commonFactory.getUrlWithQueryString(Constants.URL_MEMBER_LIST);
        AppManager.getInstance().makeGetRequest(url, commonFactory.create(), Constants.URL_MEMBER_LIST);
    }

    /**
     * Requests the benefit icon list, which the URL_MEB_LIST branch turns into icons.
     */
    private void getVipsInfo() {
        CommonFactory commonFactory = new CommonFactory();
        String url = commonFactory.getUrlWithQueryString(Constants.URL_MEB_LIST);
        AppManager.getInstance().makeGetRequest(url, commonFactory.create(), Constants.URL_MEB_LIST);
    }

    /**
     * payType is recorded before sending because the response branch builds its key from this
     * field and reads it again; the order id comes from the create-order answer.
     */
    private void createPayOrder(CreateOrderResultBean.CreateOrderResult result, String payType) {
        this.payType = payType;
        CreaterOrderFactory createrOrderFactory = new CreaterOrderFactory();
        createrOrderFactory.setOrderID(result.order_id);
        createrOrderFactory.setPay_way(payType);
        String url = createrOrderFactory.getUrlWithQueryString(Constants.URL_CREATE_PAY_ORDER);
        AppManager.getInstance().makePostRequest(url, createrOrderFactory.create(), Constants.URL_CREATE_PAY_ORDER + payType);
    }

    /**
     * Creates an order of type 1 for the selected plan's mpid; onClick only calls this once
     * curIndex is no longer -1.
     */
    private void createOrder() {
        CreaterOrderFactory createrOrderFactory = new CreaterOrderFactory();
        createrOrderFactory.setId(vipListAdapter.getItem(curIndex).mpid);
        createrOrderFactory.setType(1);
        String url = createrOrderFactory.getUrlWithQueryString(Constants.URL_CREATE_ORDER);
        AppManager.getInstance().makePostRequest(url, createrOrderFactory.create(), Constants.URL_CREATE_ORDER);
    }

    /**
     * Requests the current user's profile, which the URL_USER_INFO branch stores and displays.
     */
    private void getUserInfo() {
        LoginFactory loginFactory = new LoginFactory();
        String url = loginFactory.getUrlWithQueryString(Constants.URL_USER_INFO);
        AppManager.getInstance().makeGetRequest(url, loginFactory.create(), Constants.URL_USER_INFO);
    }
}
