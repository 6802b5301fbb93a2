/*
 * Holds a response whose data is a list of entries, each with a name, intro, logo strings, a maid,
 * a status and timestamps.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

public class VipInfoBean extends BaseBean {


    public ArrayList<VipInfo> data;

    public class VipInfo {

        public String intro;
        public int maid;
        public long update_time;
        public String logo;
        public String name;
        public String logo_def;
        public long create_time;
        public int status;

    }


}
