package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Puts type, auth_code, openid, username and head into the inherited mRequestParams, all as
 * strings, and create returns that same object.
 */
public class ThirdLoginFactory extends BaseFactory {

    public void setType(String type) {
        mRequestParams.put("type", type);
    }

    /**
     * The key is auth_code with an underscore, although the method name is camel case.
     */
    public void setAuthCode(String auth_code) {
        mRequestParams.put("auth_code", auth_code);
    }

    public void setOpenid(String openid) {
        mRequestParams.put("openid", openid);
    }

    public void setUsername(String username) {
        mRequestParams.put("username", username);
    }

    public void setHead(String head) {
        mRequestParams.put("head", head);
    }


    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
