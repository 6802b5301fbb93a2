package com.evmeto.musicnotation.buss.factory;

import android.text.TextUtils;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Collects user fields into the inherited mRequestParams. Every setter except setAddress skips a
 * null or empty string via TextUtils.isEmpty, so such fields are left out. create then puts
 * dev_type=android and returns the same object.
 */
public class UpdateUserInfoFactory extends BaseFactory {

    public void setHead(String head) {
        // For example, setHead("") or setHead(null) leaves head out of the request entirely.
        if (!TextUtils.isEmpty(head)) {
            mRequestParams.put("head", head);
        }
    }

    public void setNickname(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            mRequestParams.put("nickname", nickname);
        }
    }

    public void setUnionid(String unionid) {
        if (!TextUtils.isEmpty(unionid)) {
            mRequestParams.put("unionid", unionid);
        }
    }

    public void setOpenid(String openid) {
        if (!TextUtils.isEmpty(openid)) {
            mRequestParams.put("openid", openid);
        }
    }

    /**
     * There is no empty check here, so an empty or null address is passed straight to put.
     */
    public void setAddress(String address) {
        mRequestParams.put("address", address);
    }

    public void setVideoIntro(String video_intro) {
        if (!TextUtils.isEmpty(video_intro)) {
            mRequestParams.put("video_intro", video_intro);
        }
    }

    public void setDeviceId(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            mRequestParams.put("device", deviceId);
        }
    }

    public void setPushId(String pushId) {
        if (!TextUtils.isEmpty(pushId)) {
            mRequestParams.put("push_id", pushId);
        }
    }

    public void setDev_type(String dev_type) {
        if (!TextUtils.isEmpty(dev_type)) {
            mRequestParams.put("dev_type", dev_type);
        }
    }

    @Override
    public RequestParams create() {
        // This runs after any setDev_type call and puts android under the same dev_type key.
        mRequestParams.put("dev_type", "android");
        return mRequestParams;
    }
}
