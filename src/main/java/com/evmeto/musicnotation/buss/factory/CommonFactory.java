package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Overrides BaseFactory's setSearch to put search into the inherited mRequestParams, which create
 * returns unchanged.
 */
public class CommonFactory extends BaseFactory {

    @Override
    public void setSearch(String search) {
        mRequestParams.put("search", search);
    }

    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
