/*
 * Response holder for a created order. It holds the order's id and number, price amounts as
 * strings, the payment time, way and serial number, and the WeChat pay parameters as one string.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;

public class CreateOrderResultBean extends BaseBean {

    public CreateOrderResult data;

    public class CreateOrderResult implements Serializable {
        public int order_id;
        public String order_no;
        public String total_price;
        public String actual_price;
        public String pay_price;
        public String official_tax_price;
        public String breaks_price;
        public String pay_time;
        public String pay_way;
        public String pay_serial_number;

        public String wx_pay_params;
    }
}
