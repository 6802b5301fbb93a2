package com.evmeto.musicnotation.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evmeto.musicnotation.base.Constants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tincent.android.event.TXNativeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WeChat's callback screen. A sign-in answer carries a code, which is exchanged at WeChat's
 * sign-in web API for an access token and openid, then for the user's profile. The profile goes
 * into WxApiUtils' static fields and a "wx_login" native event is posted on the main thread.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * WeChat's sign-in web API, reached through the app's server, which holds the app secret and
     * adds it, so the app carries none. It is a setting, so it can point at a stand-in server.
     */
    private static final String WX_API_URL = System.getProperty("musicnotation.wxapi", Constants.BASE_URL + "sns/");

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxApiUtils.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getAccessToken(((SendAuth.Resp) resp).code);
        }
        finish();
    }

    private void getAccessToken(String code) {
        final OkHttpClient client = new OkHttpClient();
        HttpUrl url = HttpUrl.get(WX_API_URL + "oauth2/access_token").newBuilder()
                .addQueryParameter("appid", WxApiUtils.APP_ID)
                .addQueryParameter("code", code)
                .addQueryParameter("grant_type", "authorization_code")
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("WXEntryActivity", "access_token failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject token = new JSONObject(response.body().string());
                    String openid = token.getString("openid");
                    HttpUrl userUrl = HttpUrl.get(WX_API_URL + "userinfo").newBuilder()
                            .addQueryParameter("access_token", token.getString("access_token"))
                            .addQueryParameter("openid", openid)
                            .build();
                    JSONObject user = new JSONObject(client.newCall(new Request.Builder().url(userUrl).build()).execute().body().string());
                    WxApiUtils.openid = openid;
                    WxApiUtils.unionid = user.optString("unionid", token.optString("unionid"));
                    WxApiUtils.nickName = user.optString("nickname");
                    WxApiUtils.head = user.optString("headimgurl");
                    WxApiUtils.address = user.optString("city");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new TXNativeEvent("wx_login"));
                        }
                    });
                } catch (Exception e) {
                    // An error answer has errcode/errmsg instead of openid; nothing is posted then.
                    Log.e("WXEntryActivity", "sign-in answer not usable", e);
                }
            }
        });
    }
}
