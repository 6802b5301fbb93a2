/*
 * Holds a response whose data is a list of plans, each with price, ruling_price, average, stars,
 * an mpid, a name, an intro, a status and time values.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

public class VipListBean extends BaseBean {


    public ArrayList<Vip> data;

    public class Vip {

        public double price;
        public long update_time;
        public long active_time;
        public String intro;
        public int stars;
        public int mpid;
        public String name;
        public double average;
        public long create_time;
        public int status;
        public double ruling_price;

    }



}
