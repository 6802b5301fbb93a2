package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * setAsk puts its question under the key ask in the inherited mRequestParams, which create
 * returns.
 */
public class QusetionFactory extends BaseFactory {

    public void setAsk(String question) {
        mRequestParams.put("ask", question);
    }

    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
