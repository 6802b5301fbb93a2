package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Puts name, cid, mid, cids, sort, mids and intro into the inherited mRequestParams, and create
 * returns that same object.
 */
public class UpdateFileFactory extends BaseFactory {

    public void setName(String name) {
        mRequestParams.put("name", name);
    }

    public void setCid(int cid) {
        mRequestParams.put("cid", cid);
    }

    /**
     * The lower-case setmid and setmids write mid and mids.
     */
    public void setmid(int mid) {
        mRequestParams.put("mid", mid);
    }

    /**
     * cids is a string while cid is an int, so both keys can go in one request.
     */
    public void setCids(String cids) {
        mRequestParams.put("cids", cids);
    }

    public void setSort(int sort) {
        mRequestParams.put("sort", sort);
    }

    public void setmids(String mids) {
        mRequestParams.put("mids", mids);
    }

    public void setIntro(String intro) {
        mRequestParams.put("intro", intro);
    }


    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
