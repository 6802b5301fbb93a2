/*
 * Reflects the user's issue_auth and charge_auth values in three status labels and makes a row
 * tappable only while its permission is 0. Tapping a paid row opens FabuFufeipuziDialog, whose
 * publish button opens the application dialog when issue_auth is 0, otherwise opens FabupuziDialog
 * with both lists once they are loaded. Responses are routed by request key in onResponseSuccess;
 * a successful publish closes both dialogs and requests user info again, which onResume also does.
 * Picks returned to onActivityResult are forwarded to whichever of the application and publish
 * dialogs have been created.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.evmeto.musicnotation.buss.factory.PriceFactory;
import com.evmeto.musicnotation.buss.model.CommonInfoBean;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.view.FabuFufeipuziDialog;
import com.evmeto.musicnotation.buss.view.FabupuziDialog;
import com.evmeto.musicnotation.buss.view.FabupuziShenqingDialog;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import org.json.JSONObject;

/**
 * Shows the user's publishing permissions and opens the publish dialogs. The class and price lists
 * are requested in initData, and again on a publish tap while one is missing, and kept in static
 * fields.
 */
public class GaojiQuxianActivity extends BaseActivity {
    /**
     * Being static, these keep their values across instances of this activity, so on a later visit
     * the publish button can use lists loaded earlier even before this instance's own requests
     * return.
     */
    public static LibClassBean libClassBean = null;
    public static PriceListBean priceListBean = null;

    /**
     * Each field points at the most recently created dialog of its kind, since every tap replaces
     * it; responses and picked results reach only that latest dialog.
     */
    private FabupuziShenqingDialog fabupuziShenqingDialog;
    private FabuFufeipuziDialog fabuFufeipuziDialog;
    private FabupuziDialog fabupuziDialog;
    private CommonInfoBean.CommonInfo commonInfo;
    private UserInfoBean.UserInfo userInfo;

    @Override
    public void onResponseSuccess(String reqKey, Object result) {
        hideLoading();
        JSONObject obj = (JSONObject) result;
        if (reqKey.equals(Constants.URL_RELEASE_AUDIT)) {
            BaseBean baseBean = new Gson().fromJson(obj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                TXToastUtil.getInstatnce().showMessage("申请提交成功");
                fabupuziShenqingDialog.dismiss();
            }
        } else if (reqKey.equals(Constants.URL_LIB_CLASS_LIST + "puzi")) {
            libClassBean = new Gson().fromJson(obj.toString(), LibClassBean.class);

        } else if (reqKey.equals(Constants.URL_LIB_PRICE_LIST)) {
            // Stored whatever its code, so priceListBean turns non-null as soon as any price
            // response is parsed.
            priceListBean = new Gson().fromJson(obj.toString(), PriceListBean.class);
        } else if (reqKey.equals(Constants.URL_LIB_ADD)) {
            BaseBean baseBean = new Gson().fromJson(obj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                TXToastUtil.getInstatnce().showMessage("发布成功");
                fabupuziDialog.dismiss();
                fabuFufeipuziDialog.dismiss();
                // A publish can change the user's state, so user info is fetched again, as
                // onResume also does.
                getUserInfo();
            }
        }
    }


    @Override
    public void onResponseFailed(TXNetworkEvent e) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent e) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, including after a picker activity
        // closes.
        getUserInfo();
    }

    private void getUserInfo() {
        LoginFactory f = new LoginFactory();
        String url = f.getUrlWithQueryString(Constants.URL_USER_INFO);
        AppManager.getInstance().makeGetRequest(url, f.create(), Constants.URL_USER_INFO);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_gaoji_quanxian, null);
    }

    @Override
    protected void initView() {
        commonInfo = new Gson().fromJson(TXShareFileUtil.getInstance().getString("common_info", ""), CommonInfoBean.CommonInfo.class);
        // Taken once here; the branches below and the publish-button checks all read this same
        // reference.
        userInfo = AppManager.getInstance().getUserInfo();

        TextView tvLimit0 = (TextView) this.findViewById(R.id.tvLimit0);
        TextView tvLimit1 = (TextView) this.findViewById(R.id.tvLimit1);
        TextView tvLimit2 = (TextView) this.findViewById(R.id.tvLimit2);
        TextView tvStatus0 = (TextView) this.findViewById(R.id.tvStatus0);
        TextView tvStatus1 = (TextView) this.findViewById(R.id.tvStatus1);
        TextView tvStatus2 = (TextView) this.findViewById(R.id.tvStatus2);
        // Only 0 makes the row tappable; with 2 it is shown as opened, and any other value leaves
        // the layout's default look without a listener.
        if (userInfo.issue_auth == 0) {
            tvStatus0.setText("未开通");
            tvStatus0.setBackgroundResource(R.drawable.bg_343434_stroke_c4);
            tvStatus0.setTextColor(ContextCompat.getColor(this, R.color.color_343434));
            findViewById(R.id.rlFabu).setOnClickListener(this);
        } else if (userInfo.issue_auth == 2) {
            tvStatus0.setText("已开通");
            tvStatus0.setBackgroundResource(R.drawable.bg_10d577_stroke_c4);
            tvStatus0.setTextColor(ContextCompat.getColor(this, R.color.color_10D577));
        }

        // One permission drives two rows, the paid-notation row and the video-upload row, which
        // share the same look and the same click handling.
        if (userInfo.charge_auth == 0) {
            tvStatus1.setText("未开通");
            tvStatus2.setText("未开通");
            tvStatus1.setBackgroundResource(R.drawable.bg_343434_stroke_c4);
            tvStatus2.setBackgroundResource(R.drawable.bg_343434_stroke_c4);
            tvStatus1.setTextColor(ContextCompat.getColor(this, R.color.color_343434));
            tvStatus2.setTextColor(ContextCompat.getColor(this, R.color.color_343434));
            findViewById(R.id.rlFabuPay).setOnClickListener(this);
            findViewById(R.id.rlUploadVideo).setOnClickListener(this);
        } else if (userInfo.charge_auth == 2) {
            tvStatus1.setText("已开通");
            tvStatus2.setText("已开通");
            tvStatus1.setBackgroundResource(R.drawable.bg_10d577_stroke_c4);
            tvStatus2.setBackgroundResource(R.drawable.bg_10d577_stroke_c4);
            tvStatus1.setTextColor(ContextCompat.getColor(this, R.color.color_10D577));
            tvStatus2.setTextColor(ContextCompat.getColor(this, R.color.color_10D577));
        }

        this.findViewById(R.id.btnBack).setOnClickListener(this);


        // Created up front so the fields are non-null before any tap, since the audit response
        // dismisses fabupuziShenqingDialog.
        fabupuziShenqingDialog = new FabupuziShenqingDialog(this);
        fabuFufeipuziDialog = new FabuFufeipuziDialog(this);
    }

    @Override
    protected void initData() {
        // Both lists are requested at start so they are usually ready before the user reaches the
        // publish button.
        getClassList();
        getPriceList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.rlFabu) {
            fabupuziShenqingDialog = new FabupuziShenqingDialog(this);
            fabupuziShenqingDialog.show();
        } else if (v.getId() == R.id.rlFabuPay) {
            fabuFufeipuziDialog = new FabuFufeipuziDialog(this);
            fabuFufeipuziDialog.show();
            fabuFufeipuziDialog.findViewById(R.id.btnFabu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three outcomes: without issue permission the application dialog opens; with
                    // either list still null a wait toast is shown and only the missing list is
                    // re-requested; otherwise FabupuziDialog opens with both lists.
                    if (userInfo.issue_auth == 0) {
                        fabupuziShenqingDialog = new FabupuziShenqingDialog(GaojiQuxianActivity.this);
                        fabupuziShenqingDialog.show();
                    } else if (libClassBean == null || priceListBean == null) {
                        TXToastUtil.getInstatnce().showMessage("数据加载中，请稍后重试");
                        if (libClassBean == null) getClassList();
                        if (priceListBean == null) getPriceList();
                    } else {
                        fabupuziDialog = new FabupuziDialog(GaojiQuxianActivity.this);
                        fabupuziDialog.show(libClassBean.data, priceListBean.data);
                    }
                }
            });
        } else if (v.getId() == R.id.rlUploadVideo) {
            // Same flow as rlFabuPay, opening the same dialog and publish-button logic.
            fabuFufeipuziDialog = new FabuFufeipuziDialog(this);
            fabuFufeipuziDialog.show();
            fabuFufeipuziDialog.findViewById(R.id.btnFabu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfo.issue_auth == 0) {
                        fabupuziShenqingDialog = new FabupuziShenqingDialog(GaojiQuxianActivity.this);
                        fabupuziShenqingDialog.show();
                    } else if (libClassBean == null || priceListBean == null) {
                        TXToastUtil.getInstatnce().showMessage("数据加载中，请稍后重试");
                        if (libClassBean == null) getClassList();
                        if (priceListBean == null) getPriceList();
                    } else {
                        fabupuziDialog = new FabupuziDialog(GaojiQuxianActivity.this);
                        fabupuziDialog.show(libClassBean.data, priceListBean.data);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for request codes 1000, 1001 and 1002 carry the picked items as JSON under
        // "list"; only the first item is used, and the request code is passed on with it.
        if (resultCode == RESULT_OK && (requestCode == 1000 || requestCode == 1001 || requestCode == 1002)) {
            SucaiListBean sucaiListBean = new Gson().fromJson(data.getStringExtra("list"), SucaiListBean.class);
            if (sucaiListBean.data.size() > 0) {
                if (fabupuziShenqingDialog != null) {
                    fabupuziShenqingDialog.setSelectData(sucaiListBean.data.get(0), requestCode);
                }
                if (fabupuziDialog != null) {
                    fabupuziDialog.setSelectData(sucaiListBean.data.get(0), requestCode);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    private void getClassList() {
        CommonFactory f = new CommonFactory();
        String url = f.getUrlWithQueryString(Constants.URL_LIB_CLASS_LIST);
        // The key suffix makes this response distinct from any other request for the same URL,
        // which is what onResponseSuccess matches on.
        AppManager.getInstance().makeGetRequest(url, f.create(), Constants.URL_LIB_CLASS_LIST + "puzi");
    }

    private void getPriceList() {
        PriceFactory f = new PriceFactory();
        f.setType(1);
        String url = f.getUrlWithQueryString(Constants.URL_LIB_PRICE_LIST);
        AppManager.getInstance().makeGetRequest(url, f.create(), Constants.URL_LIB_PRICE_LIST);
    }
}
