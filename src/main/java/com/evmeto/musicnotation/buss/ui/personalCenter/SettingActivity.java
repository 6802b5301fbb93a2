/*
 * Settings screen with a version check, three web pages and logout. Clicks send tagged requests
 * through AppManager, and onResponseSuccess picks its branch by that tag: a version response shows
 * either VersionCheckDialog or a toast, and a logout response ends the session and returns to
 * LoginActivity. The web page links come from a config JSON read from the shared file in initView,
 * and initData also requests the common config. Loading is shown before the version and logout
 * requests and hidden when a success response arrives.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.evmeto.musicnotation.buss.factory.VersionCheckFactory;
import com.evmeto.musicnotation.buss.model.CommonInfoBean;
import com.evmeto.musicnotation.buss.model.VersionInfoBean;
import com.evmeto.musicnotation.buss.ui.activity.LoginActivity;
import com.evmeto.musicnotation.buss.ui.activity.WebviewActivity;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import com.evmeto.musicnotation.buss.view.VersionCheckDialog;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    /**
     * Parsed from the cached "common_info" string in initView; it may be null, so every link click
     * checks it first.
     */
    private CommonInfoBean.CommonInfo commonInfo;
    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public void onResponseSuccess(String url, Object obj) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) obj;
        if (url.equals(Constants.URL_CHECK_VERSION)) {
            VersionInfoBean data = new Gson().fromJson(jsonObject.toString(), VersionInfoBean.class);
            // A nonzero code shows nothing; with code 0, data.data.result chooses between the
            // update dialog and the up-to-date toast.
            if (data.code == 0) {
                if (data.data.result) {
                    //检测到新版本
                    VersionCheckDialog dialog=new VersionCheckDialog(SettingActivity.this);
                    dialog.show(data);
                } else {
                    TXToastUtil.getInstatnce().showMessage("已是最新版");
                }
            }

        } else if (url.equals(Constants.URL_LOGOUT)) {
            BaseBean data = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            // On a successful logout the app is exited through MusicalApplication and the stored
            // token is overwritten; only then is the login screen started and this screen
            // finished.
            if (data.code == 0) {
                MusicalApplication.getInstance().exitApp();
                TXShareFileUtil.getInstance().putString("token","");
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    protected View inflateContentView() {
        return View.inflate(SettingActivity.this, R.layout.activity_setting, null);
    }

    @Override
    protected void initView() {
        // Reads the config string cached under the "common_info" key.
        String common_infostr = TXShareFileUtil.getInstance().getString("common_info", "");
        commonInfo = new Gson().fromJson(common_infostr, CommonInfoBean.CommonInfo.class);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.rlVersion).setOnClickListener(this);
        findViewById(R.id.tvXieyi).setOnClickListener(this);
        findViewById(R.id.tvYinsi).setOnClickListener(this);
        findViewById(R.id.tvAbout).setOnClickListener(this);
        findViewById(R.id.tvExit).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvBanben)).setText("V"+ AndroidUtil.getVersionName(SettingActivity.this));

    }

    @Override
    protected void initData() {
        getCommonConfig();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.rlVersion) {
            // The loading shown here is hidden in onResponseSuccess.
            showLoading();
            checkVersion();
        } else if (v.getId() == R.id.tvXieyi) {
            // The three link items differ only in which field of commonInfo they pass as "webUrl";
            // each does nothing when no config was parsed.
            if (commonInfo != null) {
                Intent intent = new Intent(SettingActivity.this, WebviewActivity.class);
                intent.putExtra("webUrl", commonInfo.h5_ut_link);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tvYinsi) {
            if (commonInfo != null) {
                Intent intent = new Intent(SettingActivity.this, WebviewActivity.class);
                intent.putExtra("webUrl", commonInfo.h5_pt_link);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tvAbout) {
            if (commonInfo != null) {
                Intent intent = new Intent(SettingActivity.this, WebviewActivity.class);
                intent.putExtra("webUrl", commonInfo.h5_au_link);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tvExit) {
            // The logout request is sent only from the dialog's OK callback, after loading is
            // shown.
            ErrorDialog dlg = new ErrorDialog(SettingActivity.this, new ErrorDialog.OnOkClickListener() {
                @Override
                public void onOkClickListener() {
                    showLoading();
                    exit();
                }
            });
            dlg.setTitle("温馨提醒");
            dlg.setContent("确定要退出吗？");
            dlg.show();
        }

    }

    /**
     * Tagged with the bare config endpoint.
     */
    private void getCommonConfig() {
        CommonFactory factory = new CommonFactory();
        String queryString = factory.getUrlWithQueryString(Constants.URL_COMMON_CONFIG);
        AppManager.getInstance().makeGetRequest(queryString, factory.create(), Constants.URL_COMMON_CONFIG);
    }


    private void checkVersion() {
        // Built from VersionCheckFactory and tagged with the bare version endpoint, which
        // onResponseSuccess matches.
        VersionCheckFactory factory = new VersionCheckFactory();
        // The check sends the installed version name, the same one shown in tvBanben.
        factory.setVersion(AndroidUtil.getVersionName(SettingActivity.this));
        String queryString = factory.getUrlWithQueryString(Constants.URL_CHECK_VERSION);
        AppManager.getInstance().makeGetRequest(queryString, factory.create(), Constants.URL_CHECK_VERSION);
    }

    private void exit() {
        // Logout uses a POST, unlike the other two requests here, with parameters built by
        // LoginFactory; its tag is the endpoint itself.
        LoginFactory factory=new LoginFactory();
        String queryString = factory.getUrlWithQueryString(Constants.URL_LOGOUT);
        AppManager.getInstance().makePostRequest(queryString, factory.create(), Constants.URL_LOGOUT);
    }
}
