/*
 * Puts pwd and price, both as strings, into the inherited mRequestParams, and create returns that
 * same object once the setters have filled it.
 */
package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

public class BalanceFactory extends BaseFactory {

    public void setPwd(String pwd) {
        mRequestParams.put("pwd", pwd);
    }

    public void setPrice(String price) {
        mRequestParams.put("price", price);
    }


    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
