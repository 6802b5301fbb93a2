/*
 * Holds a response whose data is a list of entries, each with text content, a cmid, and creation
 * and update timestamps.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

public class TousuListBean extends BaseBean {

    public ArrayList<Tousu> data;

    public class Tousu {

        public String content;
        public String cmid;
        public long update_time;
        public long create_time;

    }


}
