package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Collects a code, phone numbers, ids, profile fields and device data into the inherited
 * mRequestParams, renaming some keys on the way: phone becomes mobile, deviceId becomes device,
 * pushId becomes push_id. create adds dev_type=android and returns that same object.
 */
public class LoginFactory extends BaseFactory {


    public void setCode(String code) {
        mRequestParams.put("code", code);
    }

    /**
     * setMobile_old fills a separate mobile_old key, so both numbers can go in one request.
     */
    public void setPhone(String phone) {
        mRequestParams.put("mobile", phone);
    }

    public void setMobile_old(String mobile_old) {
        mRequestParams.put("mobile_old", mobile_old);
    }

    public void setUuid(String uuid) {
        mRequestParams.put("uuid", uuid);
    }

    public void setUnionid(String unionid) {
        mRequestParams.put("unionid", unionid);
    }

    public void setOpenid(String openid) {
        mRequestParams.put("openid", openid);
    }

    public void setNickname(String nickname) {
        mRequestParams.put("nickname", nickname);
    }

    public void setHead(String head) {
        mRequestParams.put("head", head);
    }

    public void setAddress(String address) {
        mRequestParams.put("address", address);
    }

    /**
     * Key is device, not deviceId.
     */
    public void setDeviceId(String deviceId) {
        mRequestParams.put("device", deviceId);
    }

    public void setPushId(String pushId) {
        mRequestParams.put("push_id", pushId);
    }

    public void setType(String type) {
        mRequestParams.put("type", type);
    }

    @Override
    public RequestParams create() {
        // Added each time create runs, whatever setters were called.
        mRequestParams.put("dev_type", "android");
        return mRequestParams;
    }
}
