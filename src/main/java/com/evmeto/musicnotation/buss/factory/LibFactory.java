package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Puts search, type, sort, free, uid, ulids, a usertoken and a creation-time range into the
 * inherited mRequestParams, one key per setter, and create returns that same object.
 */
public class LibFactory extends BaseFactory {

    /**
     * Despite the method name, this writes the key lcid.
     */
    public void setLid(String lcid) {
        mRequestParams.put("lcid", lcid);
    }

    public void setType(String type) {
        mRequestParams.put("type", type);
    }

    public void setUlids(String ulids) {
        mRequestParams.put("ulids", ulids);
    }

    public void setUserToken(String userToken) {
        mRequestParams.put("usertoken", userToken);
    }


    @Override
    public void setSearch(String search) {
        mRequestParams.put("search", search);
    }

    /**
     * The range goes out as two longs, this one under s_create_time and setEndTime's under
     * e_create_time.
     */
    public void setStartTime(long startTime) {
        mRequestParams.put("s_create_time", startTime);
    }

    /**
     * sort is an int here but a string in KejianFactory.
     */
    public void setSort(int sort) {
        mRequestParams.put("sort", sort);
    }

    public void setFree(int free) {
        mRequestParams.put("free", free);
    }

    public void setUid(String uid) {
        mRequestParams.put("uid", uid);
    }

    public void setEndTime(long endTime) {
        mRequestParams.put("e_create_time", endTime);
    }

    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
