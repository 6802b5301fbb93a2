package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Puts a single type string into the inherited mRequestParams, which create returns unchanged.
 */
public class MsgFactory extends BaseFactory {


    public void setType(String type) {
        mRequestParams.put("type", type);
    }

    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
