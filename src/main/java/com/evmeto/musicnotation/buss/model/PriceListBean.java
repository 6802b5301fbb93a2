/*
 * Response holder listing Price entries. In each entry, price is a double, type is an int, and the
 * two timestamps are longs.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

public class PriceListBean extends BaseBean {

    public ArrayList<Price> data;

    public class Price {
        public String name;
        public double price;
        public String apple_product;
        public String remark;
        public int type;
        public long create_time;
        public long update_time;
    }
}
