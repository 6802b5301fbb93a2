package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Puts a single code string into the inherited mRequestParams, which create returns as is.
 */
public class MemberFactory extends BaseFactory {
    public void setCode(String code) {
        mRequestParams.put("code", code);
    }

    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
