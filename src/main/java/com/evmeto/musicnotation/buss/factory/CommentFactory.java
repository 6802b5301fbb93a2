package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Collects order_id, content, level and lid into the inherited mRequestParams, which create
 * returns as is.
 */
public class CommentFactory extends BaseFactory {

    public void setOrder_id(String order_id) {
        mRequestParams.put("order_id", order_id);
    }

    public void setContent(String content) {
        mRequestParams.put("content", content);
    }

    /**
     * The star rating goes out under the key level, as a float.
     */
    public void setStar(float star) {
        mRequestParams.put("level", star);
    }

    public void setLid(int lid) {
        mRequestParams.put("lid", lid);
    }


    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
