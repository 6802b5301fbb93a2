/*
 * Base for every screen activity: it fixes the screen to landscape and sets up the immersive
 * status bar. It asks for runtime permissions once the privacy flag is stored, and shows a
 * reminder when notifications are off. All network replies pass through onRecvNetworkResponse.
 * That method parses the shared fields, opens the membership dialog or the login screen when
 * needed, and hands the rest to the subclass's three hooks. onResume sends a login check whenever
 * a token is stored, and its reply comes back through the same handler under the URL_CHECK_LOGIN
 * tag.
 */
package com.evmeto.musicnotation.base.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.base.view.NotifyRemindDialog;
import com.evmeto.musicnotation.buss.factory.UpdateUserInfoFactory;
import com.evmeto.musicnotation.buss.model.CheckLoginBean;
import com.evmeto.musicnotation.buss.model.VipInfoBean;
import com.evmeto.musicnotation.buss.ui.activity.LoginActivity;
import com.evmeto.musicnotation.buss.view.OpenVipDialog;
import com.tincent.android.activity.AbsActivity;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.DeviceIdUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @描述 Activity基类
 */
public abstract class BaseActivity extends AbsActivity {

    /**
     * Created in onCreate and released in finish after super.finish, so finish relies on onCreate
     * having run first.
     */
    protected ImmersionBar immersionBar;
    /**
     * Request code that lets onRequestPermissionsResult tell this class's own permission request
     * apart from others.
     */
    private static final int REQUEST_PERMISSION = 10000;// 请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass is forced to landscape, whatever its manifest entry says.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //初始化沉浸式
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false).navigationBarWithKitkatEnable(false).init();
        // Permissions are only requested once "showPravicy" has been stored as true; with nothing
        // stored the default false skips the request entirely.
        boolean show = TXShareFileUtil.getInstance().getBoolean("showPravicy", false);
        if (show) {
            checkPermission();
        }

        // 通知
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            NotifyRemindDialog notifyRemindDialog = new NotifyRemindDialog(this);
            notifyRemindDialog.show();
        }


        // Only layouts that contain llTitleBar get a top padding equal to the status bar height,
        // which keeps the title below the status bar.
        if (findViewById(R.id.llTitleBar) != null) {
            findViewById(R.id.llTitleBar).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        }

        mLayoutContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.color_0D0D0D));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is checked. If INTERNET was also missing, the list built in
        // checkPermission starts with INTERNET, and storage setup does not run here even when
        // storage is granted.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && permissions.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                // Mirrors the already-granted branch in checkPermission: create the app folders
                // first, then load the resource that may need them.
                AppManager.getInstance().createAppDir(this);

                MusicalApplication.getInstance().initVerovioResource();

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void finish() {

        super.finish();
        // Runs after super.finish, so the bar is released while the activity is already finishing.
        immersionBar.destroy();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        super.onRecvNetworkResponse(event);
        // Any non-200 status skips parsing and goes straight to the failure branch at the end.
        if (event.statusCode == 200) {
            if (event.response != null && event.response.toString().length() > 0) {
                // The content is revealed for any non-empty 200 reply, before the business code is
                // looked at.
                contentView.setVisibility(View.VISIBLE);
                JSONObject jsonResult = (JSONObject) event.response;
                // Every reply is parsed into BaseBean to read the shared fields code, msg and
                // mident.
                BaseBean baseBean = new Gson().fromJson(jsonResult.toString(), BaseBean.class);
                Log.i("-------------------->" + event.requestTag, jsonResult.toString());
                if (event.requestTag.equals(Constants.URL_MEB_LIST)) {
                    // The member list reply is cached globally before the mident check. The dialog
                    // below can therefore show it even when this same reply carries mident -1.
                    AppManager.vipInfoBean = new Gson().fromJson(jsonResult.toString(), VipInfoBean.class);
                }
                // mident -1 wins over any code. The dialog is attached to the application's last
                // activity rather than to this one.
                if (baseBean.mident == -1) {
                    hideLoading();
                    OpenVipDialog dialog = new OpenVipDialog(MusicalApplication.getInstance().getLastActivity());
                    dialog.show(AppManager.vipInfoBean);
                } else if (baseBean.code == 401
                        || baseBean.code == 500 && baseBean.msg.contains("token")
                ) {
                    // Clearing the token makes isLogin false, so onResume stops sending login
                    // checks until the user signs in again.
                    TXShareFileUtil.getInstance().putString("token", "");
                    hideLoading();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (baseBean.code == 0) {

                        // For the login check reply, a true data.result is handled exactly like an
                        // expired token. A false value is passed on as an ordinary success.
                        if (event.requestTag.equals(Constants.URL_CHECK_LOGIN)) {
                            CheckLoginBean checkLoginBean = new Gson().fromJson(jsonResult.toString(), CheckLoginBean.class);
                            if (checkLoginBean.data.result) {
                                TXShareFileUtil.getInstance().putString("token", "");
                                hideLoading();
                                Intent intent = new Intent(this, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                onResponseSuccess(event.requestTag, event.response);
                            }
                        } else {
                            onResponseSuccess(event.requestTag, event.response);
                        }

                    } else {
                        // Any other non-zero code only shows the server's msg; no subclass hook is
                        // called.
                        hideLoading();
                        TXToastUtil.getInstatnce().showToastDialog(baseBean.msg);
                    }
                }
            } else {
                // A 200 reply with an empty body goes to onResponseDataEmpty rather than to the
                // failure hook.
                hideLoading();
                onResponseDataEmpty(event);
            }
        } else {
            // On a failed status the loading view is hidden, the subclass is told, and then
            // event.message is shown as a toast.
            hideLoading();
            onResponseFailed(event);
            TXToastUtil.getInstatnce().showToastDialog(event.message);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the shared search text whenever any activity pauses, so a search does not carry
        // over to the next screen.
        AppManager.search = "";
    }

    /**
     * 检测权限
     */
    protected boolean checkPermission() {
        // Returns true below API 23 or when nothing is missing. Returns false after launching a
        // request, whose result arrives later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.INTERNET);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // READ is requested together with WRITE. When WRITE is already granted, the
                // folders and resource are set up at once instead.
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                AppManager.getInstance().createAppDir(this);
                MusicalApplication.getInstance().initVerovioResource();

            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // Only the missing permissions are requested, all in one dialog.
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        REQUEST_PERMISSION);
                return false;
            }
        }
        return true;
    }


    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            // API 12 to 18 hides the navigation and status bars, but they come back on the first
            // touch.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY lets the bars appear briefly on a swipe and hide again by
            // themselves; on API 11 or lower nothing changes.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a stored token triggers the check, so a cleared token stops these requests.
        if (AppManager.getInstance().isLogin()) {
            checkLogin();
        }
    }

    /**
     * Sends the push id and device id. getUrlWithQueryString also attaches the stored token, and
     * nothing is sent while PUSH_ID is empty.
     */
    private void checkLogin() {
        UpdateUserInfoFactory updateUserInfoFactory = new UpdateUserInfoFactory();
        updateUserInfoFactory.setPushId(Constants.PUSH_ID);
        updateUserInfoFactory.setDeviceId(DeviceIdUtil.getDeviceId(this));
        String url = updateUserInfoFactory.getUrlWithQueryString(Constants.URL_CHECK_LOGIN);
        if (!TextUtils.isEmpty(Constants.PUSH_ID)) {
            AppManager.getInstance().makePostRequest(url, updateUserInfoFactory.create(), Constants.URL_CHECK_LOGIN);
        }
    }

    /**
     * 网络请求成功时回调
     */
    public abstract void onResponseSuccess(String resultUrl, Object object);

    /**
     * 服务器返回数据或出错数据为空时回调
     */
    public abstract void onResponseDataEmpty(TXNetworkEvent event);

    /**
     * 网络请求失败回调
     */
    public abstract void onResponseFailed(TXNetworkEvent event);


}
