package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Puts pwd, repeat_pwd, mobile and code into the inherited mRequestParams, and create returns that
 * same object.
 */
public class SetPwdFactory extends BaseFactory {

    public void setPwd(String pwd) {
        mRequestParams.put("pwd", pwd);
    }

    /**
     * Both passwords are put as given; nothing here compares them.
     */
    public void setRepeat_pwd(String repeat_pwd) {
        mRequestParams.put("repeat_pwd", repeat_pwd);
    }

    /**
     * The parameter is named phone, but the key is mobile.
     */
    public void setMobile(String phone) {
        mRequestParams.put("mobile", phone);
    }

    public void setCode(String code) {
        mRequestParams.put("code", code);
    }

    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
