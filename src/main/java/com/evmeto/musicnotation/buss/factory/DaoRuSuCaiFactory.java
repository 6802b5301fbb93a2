package com.evmeto.musicnotation.buss.factory;

import com.evmeto.musicnotation.base.factory.BaseFactory;
import com.loopj.android.http.RequestParams;

/**
 * Gathers a name, score_json, score_pic, section, a rhythm pair and a speed into the inherited
 * mRequestParams, and create returns that object as is.
 */
public class DaoRuSuCaiFactory extends BaseFactory {

    public void setName(String name) {
        mRequestParams.put("name", name);
    }

    public void setScoreJson(String scoreJson) {
        mRequestParams.put("score_json", scoreJson);
    }

    public void setScorePic(String scorePic) {
        mRequestParams.put("score_pic", scorePic);
    }

    public void setSection(String section) {
        mRequestParams.put("section", section);
    }

    /**
     * One half of the rhythm pair: passing 3 here and 4 to setRhythmDenominator puts
     * rhythm_molecular=3 and rhythm_denominator=4.
     */
    public void setRhythmMolecular(int rhythm_molecular) {
        mRequestParams.put("rhythm_molecular", rhythm_molecular);
    }


    public void setRhythmDenominator(int rhythm_denominator) {
        mRequestParams.put("rhythm_denominator", rhythm_denominator);
    }

    /**
     * Speed is taken as a double, unlike the int rhythm fields.
     */
    public void setSpeed(double speed) {
        mRequestParams.put("speed", speed);
    }

    @Override
    public RequestParams create() {
        return mRequestParams;
    }

}
