package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Collects search, sort, several id fields, type, name and intro into the inherited
 * mRequestParams, one key per setter. create adds dev_type=android before returning that same
 * object, so every request built here carries it.
 */
public class KejianFactory extends BaseFactory {
    @Override
    public void setSearch(String search) {
        mRequestParams.put("search", search);
    }

    public void setPid(int pid) {
        mRequestParams.put("pid", pid);
    }

    public void setSort(String sort) {
        mRequestParams.put("sort", sort);
    }

    public void setMids(String mids) {
        mRequestParams.put("mids", mids);
    }

    /**
     * Writes cmids, a key separate from the mids written by setMids, so both can be present.
     */
    public void setcMids(String mids) {
        mRequestParams.put("cmids", mids);
    }

    public void setCid(int cid) {
        mRequestParams.put("cid", cid);
    }

    public void setId(int id) {
        mRequestParams.put("id", id);
    }

    public void setCids(String cids) {
        mRequestParams.put("cids", cids);
    }

    public void setType(int type) {
        mRequestParams.put("type", type);
    }

    public void setName(String name) {
        mRequestParams.put("name", name);
    }

    public void setIntro(String intro) {
        mRequestParams.put("intro", intro);
    }


    @Override
    public RequestParams create() {
        // Put on every create call; calling create twice just puts the same value again.
        mRequestParams.put("dev_type", "android");
        return mRequestParams;
    }
}
