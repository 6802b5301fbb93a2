package com.evmeto.musicnotation.buss.ui.personalCenter.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

/**
 * One page of withdrawals. status is "0" (awaiting review), "1" (paid) or "-1" (failed).
 */
public class TixianListBean extends BaseBean {

    public ArrayList<Tixian> data;

    public class Tixian {
        public String price;
        public String status;
        public long create_time;
    }
}
