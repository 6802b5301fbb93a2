package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Puts one int type into the inherited mRequestParams, which create returns as is.
 */
public class PriceFactory extends BaseFactory {

    public void setType(int type) {
        mRequestParams.put("type", type);
    }

    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
