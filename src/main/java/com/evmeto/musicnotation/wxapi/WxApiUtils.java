package com.evmeto.musicnotation.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evmeto.musicnotation.buss.model.CreatePayOrderResultBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in, payment and sharing through the WeChat OpenSDK. WeChat answers in
 * WXEntryActivity, which fills the static profile fields below after a sign-in and then posts the
 * "wx_login" native event.
 */
public class WxApiUtils {

    /**
     * The id MusicalApplication.regToWx registers the app with.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static String openid;
    public static String unionid;
    public static String nickName;
    public static String head;
    public static String address;

    private static IWXAPI getApi(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * Asks WeChat for a sign-in code. The code comes back to WXEntryActivity.onResp.
     */
    public static void getOpenId(Activity activity) {
        IWXAPI api = getApi(activity);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "musicnotation_wx_login";
        api.sendReq(req);
    }

    /**
     * Opens WeChat's payment with the order the server prepared (payParam.wechat_app).
     */
    public static void pay(Activity activity, CreatePayOrderResultBean.CreatePayOrderResult payOrder) {
        IWXAPI api = getApi(activity);
        CreatePayOrderResultBean.WechatResult wechat = payOrder.payParam.wechat_app;
        PayReq req = new PayReq();
        req.appId = wechat.appid;
        req.partnerId = wechat.partnerid;
        req.prepayId = wechat.prepayid;
        req.packageValue = wechat.package_value;
        req.nonceStr = wechat.noncestr;
        req.timeStamp = wechat.timestamp;
        req.sign = wechat.sign;
        api.sendReq(req);
    }

    /**
     * Shares a web page link. scene 0 sends it to a chat, 1 posts it to Moments. The bitmap, when
     * given, becomes the link's thumbnail.
     */
    public static void shareWeb(Activity activity, String title, String content, String url, Bitmap bitmap, int scene) {
        IWXAPI api = getApi(activity);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        if (bitmap != null) {
            // WeChat refuses thumbnails over 32 KB, so the picture is scaled down first.
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
