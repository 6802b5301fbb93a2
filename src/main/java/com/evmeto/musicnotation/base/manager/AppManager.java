/*
 * Process-wide singleton for login state, storage folders and requests. Login state lives in
 * stored preferences: a non-empty "token" counts as logged in, and the user info is kept as JSON.
 * Static fields hold data shared between screens: the cached membership info, the current activity
 * and the search text. Both request methods sign the params with APP_SECRET before sending them
 * through the shared HTTP utility. Replies come back tagged with requestTag to the
 * onRecvNetworkResponse handlers.
 */
package com.evmeto.musicnotation.base.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.model.VipInfoBean;
import com.loopj.android.http.RequestParams;
import com.tincent.android.utils.TXDebug;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXHttpUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXSignUtil;

import java.io.File;

public class AppManager {
    private Context context;
    private boolean canLister = true;
    private static AppManager instance;
    /**
     * Filled by BaseActivity from the member list reply and read by the membership dialog.
     */
    public static VipInfoBean vipInfoBean;
    public static Activity currentActivity;
    /**
     * Reset to empty by BaseActivity.onPause.
     */
    public static String search = "";
    /**
     * Key passed to the signing step of every POST and GET.
     */
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    private AppManager() {

    }

    public static AppManager getInstance() {
        // Created on the first call; later calls return the same instance.
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Keeps the context and creates the storage folders straight away.
     */
    public void init(Context context) {
        this.context = context;
        createAppDir(context);
    }

    public void createAppDir(Context context) {
        // Folders are only created when external storage is mounted and writable. Otherwise a
        // toast is shown and nothing is created.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite()) {
            TXFileUtils.createDir(Constants.APP_DIR);
            TXFileUtils.createDir(Constants.IMAGE_DIR);
            TXFileUtils.createDir(Constants.MUSIC_DIR);
            TXFileUtils.createDir(Constants.VIDEO_DIR);
            TXFileUtils.createDir(Constants.CACHE_DIR);
            TXFileUtils.createDir(Constants.PATCH_DIR);
            TXFileUtils.createDir(Constants.APK_DIR);
            TXFileUtils.createDir(Constants.DB_DIR);
        } else {
            Toast.makeText(context, "SD卡不可写", Toast.LENGTH_LONG).show();
        }
    }

    public static File getImgShot() {
        return new File(Constants.IMAGE_DIR);
    }

    public void makePostRequest(String url, RequestParams params, String requestTag) {
        TXDebug.o("url------------------>", url);
        TXDebug.o("params------------------>", params.toString());
        // Signing runs before sending, so any params added after this call would not be covered by
        // the signature.
        TXSignUtil.getInstance().makeSign(url, "POST", params, APP_SECRET, Constants.DBG_ENV);
        TXHttpUtil.getInstance().setHttpClientHeadInfo(MusicalApplication.getInstance());
        TXHttpUtil.getInstance().post(url, params, requestTag);
    }

    /**
     * Same steps as makePostRequest, with the header set before signing instead of after.
     */
    public void makeGetRequest(String url, RequestParams params, String requestTag) {
        TXDebug.o("url------------------>", url);
        TXDebug.o("params------------------>", params.toString());
        TXHttpUtil.getInstance().setHttpClientHeadInfo(MusicalApplication.getInstance());
        TXSignUtil.getInstance().makeSign(url, "GET", params, APP_SECRET, Constants.DBG_ENV);
        TXHttpUtil.getInstance().get(url, params, requestTag);
    }

    /**
     * Callers must handle null, because Gson yields null when the stored user info is empty.
     */
    public UserInfoBean.UserInfo getUserInfo() {
        String str = TXShareFileUtil.getInstance().getString("user_info", "");
        Gson gson = new Gson();
        return gson.fromJson(str, UserInfoBean.UserInfo.class);
    }

    public boolean isLogin() {
        // The token is cleared by the 401 handling, by a true login check result and by cleanData.
        if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("token", ""))) {
            return false;
        }
        return true;
    }

    public boolean isCanLister() {
        return canLister;
    }

    public void setCanLister(boolean canLister) {
        this.canLister = canLister;
    }

    /**
     * Clearing the token alone is enough for isLogin to report false; the user info is wiped as
     * well.
     */
    public void cleanData() {
        TXShareFileUtil.getInstance().putString("user_info", "");
        TXShareFileUtil.getInstance().putString("token", "");
    }

}
