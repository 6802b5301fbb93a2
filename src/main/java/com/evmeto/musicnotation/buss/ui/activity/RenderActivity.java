/*
 * Renders a score file into an XMLRenderView, sized to the view's laid-out width and height; the
 * file path comes from the "xmlPath" intent extra. The activity also reacts to a native "wx_login"
 * event by showing loading and posting a third-party login request built from the values held in
 * WxApiUtils. The network response callbacks are empty, so the login response isn't handled here.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.evmeto.musicnotation.buss.factory.ThirdLoginFactory;
import com.evmeto.musicnotation.buss.musiclib.XMLRenderView;
import com.evmeto.musicnotation.wxapi.WxApiUtils;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;

public class RenderActivity extends BaseActivity {
    XMLRenderView renderView;


    private static final int SDK_AUTH_FLAG = 2;
    private static final int SDK_USER_INFO = 3;


    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_render, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is looked up only after super.onCreate has run the base class setup.
        renderView = (XMLRenderView) findViewById(R.id.tvWx);

        String xmlPath =getIntent().getStringExtra("xmlPath");
        // partIndexes and renderSkin are never reassigned, because the anonymous Runnable below
        // captures them and Java requires captured locals to be effectively final.
        String partIndexes = null;
        Log.d("----alder----------->",xmlPath);
        String renderSkin = "";
        // The sizes are read once the first layout pass has run; during onCreate both read 0.
        renderView.post(new Runnable() {
            @Override
            public void run() {
                int mWidth = renderView.getWidth();
                int mHeight = renderView.getHeight();
                Log.w("tv_width", ("hahahahaha width=   " + renderView.getWidth()));
                Log.w("tv_height", ("hahahahahah height =" + renderView.getHeight()));
                // The measured size is passed along with 0.0 and nulls for the remaining
                // arguments.
                renderView.renderXML(partIndexes, xmlPath, renderSkin, mWidth, mHeight, null, 0.0, null);
            }
        });
    }

    @Override
    protected void initView() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent message) {
        super.onRecvNativeMessage(message);
        // Only the "wx_login" event type starts the login; all other native events stop at the
        // base class handling.
        if (message.eventType.equals("wx_login")) {
            showLoading();
            thirdLoginWx();
        }
    }

    @Override
    public void onResponseSuccess(String url, Object response) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent response) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent response) {

    }

    /**
     * The login is sent as type "weixin", using the openid, head and nickname values stored in
     * WxApiUtils. The POST is tagged with URL_THIRD_LOGIN for matching in the response callbacks.
     */
    private void thirdLoginWx() {
        ThirdLoginFactory thirdLoginFactory = new ThirdLoginFactory();
        thirdLoginFactory.setType("weixin");
        thirdLoginFactory.setOpenid(WxApiUtils.openid);
        thirdLoginFactory.setHead(WxApiUtils.head);
        thirdLoginFactory.setUsername(WxApiUtils.nickName);
        String url = thirdLoginFactory.getUrlWithQueryString(Constants.URL_THIRD_LOGIN);
        AppManager.getInstance().makePostRequest(url, thirdLoginFactory.create(), Constants.URL_THIRD_LOGIN);
    }

    private void getUserInfo() {
        LoginFactory loginFactory = new LoginFactory();
        String url = loginFactory.getUrlWithQueryString(Constants.URL_USER_INFO);
        // The tag adds "LOGIN" to the URL, so a response for this request reports a url different
        // from URL_USER_INFO itself.
        AppManager.getInstance().makeGetRequest(url, loginFactory.create(), Constants.URL_USER_INFO + "LOGIN");
    }
}
