package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Puts mid and status, both strings, into the inherited mRequestParams, and create returns that
 * same object.
 */
public class MsgOPtFactory extends BaseFactory {


    public void setMid(String mid) {
        mRequestParams.put("mid", mid);
    }

    public void setStatus(String status) {
        mRequestParams.put("status", status);
    }


    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
