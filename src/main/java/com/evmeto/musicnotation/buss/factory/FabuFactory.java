package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Puts source_id, lcids, apple_product and type into the inherited mRequestParams, and create
 * returns that same object.
 */
public class FabuFactory extends BaseFactory {


    /**
     * source_id is an int while lcids is a string, each put as given.
     */
    public void setSource_id(int sourceId) {
        mRequestParams.put("source_id", sourceId);
    }

    public void setLcids(String lcids) {
        mRequestParams.put("lcids", lcids);
    }


    public void setApple_product(String apple_product) {
        mRequestParams.put("apple_product", apple_product);
    }


    public void setType(int type) {
        mRequestParams.put("type", type);
    }
    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
