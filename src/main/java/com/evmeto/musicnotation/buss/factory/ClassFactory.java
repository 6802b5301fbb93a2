/*
 * Fills the inherited mRequestParams with search, name, type, a user token and several id fields,
 * one key per setter, and create returns that same object. Search comes in through an override of
 * a BaseFactory method.
 */
package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

public class ClassFactory extends BaseFactory {

    @Override
    public void setSearch(String search) {
        mRequestParams.put("search", search);
    }

    public void setName(String name) {
        mRequestParams.put("name", name);
    }

    public void setType(String type) {
        mRequestParams.put("type", type);
    }

    /**
     * The key is usertoken, all lower case.
     */
    public void setUserToken(String userToken) {
        mRequestParams.put("usertoken", userToken);
    }

    /**
     * cids and cid take ints, while sids, sid and cuids take strings.
     */
    public void setCids(int cids) {
        mRequestParams.put("cids", cids);
    }

    public void setCid(int cid) {
        mRequestParams.put("cid", cid);
    }

    public void setSids(String sids) {
        mRequestParams.put("sids", sids);
    }

    public void setSid(String sid) {
        mRequestParams.put("sid", sid);
    }
    public void setCuids(String cuids) {
        mRequestParams.put("cuids", cuids);
    }
    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
