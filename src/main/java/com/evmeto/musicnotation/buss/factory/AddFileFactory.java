/*
 * Gathers form fields for one request into the inherited mRequestParams. Each setter puts its
 * argument under a fixed snake_case key, and create hands back that same object. Only keys whose
 * setters were called are present, so callers set the fields they need and then call create.
 */
package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

public class AddFileFactory extends BaseFactory {

    public void setName(String name) {
        mRequestParams.put("name", name);
    }

    public void setPid(int pid) {
        mRequestParams.put("pid", pid);
    }

    public void setMid(int mid) {
        mRequestParams.put("mid", mid);
    }

    public void setLcids(String lcids) {
        mRequestParams.put("lcids", lcids);
    }

    public void setLid(int lid) {
        mRequestParams.put("lid", lid);
    }


    public void setAppleProduct(String appleProduct) {
        mRequestParams.put("apple_product", appleProduct);
    }

    public void setScoreJson(String scoreJson) {
        mRequestParams.put("score_json", scoreJson);
    }

    public void setScorePic(String scorePic) {
        mRequestParams.put("score_pic", scorePic);
    }

    /**
     * Any other value, 0 included, is put as save_to.
     */
    public void setSaveTo(int saveTo) {
        // -1 leaves the parameter out of the request
        if(saveTo == -1){
            return;
        }
        mRequestParams.put("save_to", saveTo);
    }

    public void setIntro(String intro) {
        mRequestParams.put("intro", intro);
    }

    public void setMids(String mids) {
        mRequestParams.put("mids", mids);
    }

    public void setType(int type) {
        mRequestParams.put("type", type);
    }


    /**
     * Returns the shared instance, not a copy, so a setter called after this still alters params
     * already returned.
     */
    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
