package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Collects search, pid, mid, sort, type and mids into the inherited mRequestParams, and create
 * adds dev_type=android and returns that same object.
 */
public class SucaiFactory extends BaseFactory {
    @Override
    public void setSearch(String search) {
        mRequestParams.put("search", search);
    }

    public void setPid(int pid) {
        mRequestParams.put("pid", pid);
    }

    public void setMid(int mid) {
        mRequestParams.put("mid", mid);
    }

    public void setSort(String sort) {
        mRequestParams.put("sort", sort);
    }

    public void setType(int type) {
        mRequestParams.put("type", type);
    }

    public void setMids(String mids) {
        mRequestParams.put("mids", mids);
    }

    @Override
    public RequestParams create() {
        // Put on every call, so each request from this factory carries dev_type=android.
        mRequestParams.put("dev_type", "android");
        return mRequestParams;
    }
}
