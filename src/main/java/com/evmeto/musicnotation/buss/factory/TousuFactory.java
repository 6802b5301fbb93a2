package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Puts cmid, content and lid, all strings, into the inherited mRequestParams, and create returns
 * that same object.
 */
public class TousuFactory extends BaseFactory {

    public void setCmid(String cmid) {
        mRequestParams.put("cmid", cmid);
    }

    public void setContent(String content) {
        mRequestParams.put("content", content);
    }

    /**
     * lid is a string here, but an int in CommentFactory and AddFileFactory.
     */
    public void setLid(String lid) {
        mRequestParams.put("lid", lid);
    }


    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
