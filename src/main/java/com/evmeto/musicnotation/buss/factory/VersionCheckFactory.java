package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * setVersion puts the version under the key no, together with platform=android, into the inherited
 * mRequestParams, and create returns that object unchanged.
 */
public class VersionCheckFactory extends BaseFactory {

    public void setVersion(String version) {
        mRequestParams.put("no", version);
        mRequestParams.put("platform", "android");
    }


    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
