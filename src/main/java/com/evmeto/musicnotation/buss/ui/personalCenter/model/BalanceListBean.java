package com.evmeto.musicnotation.buss.ui.personalCenter.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

/**
 * One page of balance changes. sign is "+" or "-", middle the amount.
 */
public class BalanceListBean extends BaseBean {

    public ArrayList<Balance> data;

    public class Balance {
        public String title;
        public String sign;
        public String middle;
        public long create_time;
    }
}
