package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Puts id, type, order_id, pay_way and pwd into the inherited mRequestParams, and create returns
 * that same object.
 */
public class CreaterOrderFactory extends BaseFactory {

    public void setId(int id) {
        mRequestParams.put("id", id);
    }

    public void setType(int type) {
        mRequestParams.put("type", type);
    }

    /**
     * Takes order_id as an int, where CommentFactory's setter takes a string for the same key.
     */
    public void setOrderID(int order_id) {
        mRequestParams.put("order_id", order_id);
    }

    public void setPay_way(String pay_way) {
        mRequestParams.put("pay_way", pay_way);
    }

    public void setPwd(String pwd) {
        mRequestParams.put("pwd", pwd);
    }

    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
