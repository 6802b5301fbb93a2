/*
 * Response holder for a payment order. CreatePayOrderResult names the order and pay way and holds
 * a PayParam. PayParam keeps a balance flag, the Alipay values and WeChat scan value as strings,
 * and the WeChat app fields in a WechatResult. AlipayApp separately lists the fields of an Alipay
 * app order.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;

public class CreatePayOrderResultBean extends BaseBean {

    public CreatePayOrderResult data;

    public class CreatePayOrderResult implements Serializable {
        public String order_id;
        public String pay_way;
        public PayParam payParam;
    }

    public class PayParam {
        public boolean balance;
        public String alipay_app;
        public String alipay_scan;
        public WechatResult wechat_app;
        public String wechat_scan;
    }

    public class WechatResult {
        public String appid;
        public String prepayid;
        public String package_value;
        public String sign;
        public String timestamp;
        public String partnerid;
        public String noncestr;
    }

    public class AlipayApp {
        public String subject;
        public String body;
        public String total_amount;
        public String notify_url;
        public String out_trade_no;
        public String sign;
    }
}
