/*
 * Base for request builders: setters gather form fields in a shared RequestParams, and each
 * subclass's create returns the finished params. The token and file path are not form fields; they
 * go to the shared HTTP utility.
 */
package com.evmeto.musicnotation.base.factory;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.tincent.android.utils.TXHttpUtil;
import com.tincent.android.utils.TXShareFileUtil;

public abstract class BaseFactory {
    protected RequestParams mRequestParams;

    public BaseFactory() {
        mRequestParams = new RequestParams();
    }

    /**
     * Returns the url unchanged, but first attaches the stored token to the HTTP utility, so it
     * must be called before the request is sent. An empty or null url returns null and attaches
     * nothing.
     */
    public String getUrlWithQueryString(String url) {
        if (!TextUtils.isEmpty(url)) {
            setToken(TXShareFileUtil.getInstance().getString("token",""));
            return url;
        } else {
            return null;
        }
    }

    public void setLastId(String lastid) {
        mRequestParams.put("lastid", lastid);
    }

    public void setToken(String token) {
        TXHttpUtil.getInstance().addToken(token);
    }

    public void setFilePath(String filePath) {
        TXHttpUtil.getInstance().addFilePath(filePath);
    }

    public void setPageflag(int pageflag) {
        mRequestParams.put("pageflag", pageflag);
    }

    public void setSearch(String search) {
        mRequestParams.put("search", search);
    }

    public abstract RequestParams create();

}
