package com.evmeto.musicnotation.buss.factory;

import com.google.gson.Gson;
import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * Collects task fields into the inherited mRequestParams: text such as title and description,
 * numeric ids and a score, an end time, and a material list turned into JSON. create returns that
 * same object without adding anything.
 */
public class TaskFactory extends BaseFactory {

    public void setTid(String tid) {
        mRequestParams.put("tid", tid);
    }

    public void setDescription(String description) {
        mRequestParams.put("description", description);
    }

    public void setTitle(String title) {
        mRequestParams.put("title", title);
    }

    public void setDimension(int dimension) {
        mRequestParams.put("dimension", dimension);
    }

    public void setScore(float score) {
        mRequestParams.put("score", score);
    }

    /**
     * end_time is a long, passed through as given.
     */
    public void setEnd_time(long endTime) {
        mRequestParams.put("end_time", endTime);
    }

    public void setSids(String sids) {
        mRequestParams.put("sids", sids);
    }

    /**
     * Gson turns the list into one JSON array string under material, so an empty list gives [] and
     * a null list gives null.
     */
    public void setMaterial(ArrayList<SucaiListBean.Sucai> sids) {
        Gson gson = new Gson();
        mRequestParams.put("material", gson.toJson(sids));
    }

    public void setTuid(int tuid) {
        mRequestParams.put("tuid", tuid);
    }

    public void setMid(int mid) {
        mRequestParams.put("mid", mid);
    }

    public void setTMid(int tmid) {
        mRequestParams.put("tmid", tmid);
    }


    public void setType(int type) {
        mRequestParams.put("type", type);
    }

    /**
     * Writes the same tid key as the String overload, through the int form of put.
     */
    public void setTid(int tid) {
        mRequestParams.put("tid", tid);
    }

    public void setMids(String mids) {
        mRequestParams.put("mids", mids);
    }

    @Override
    public RequestParams create() {
        return mRequestParams;
    }
}
