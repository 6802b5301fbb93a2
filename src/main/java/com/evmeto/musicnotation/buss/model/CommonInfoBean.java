/*
 * Response holder for one CommonInfo object whose settings are all held as strings, including the
 * minimum and maximum prices, so callers must parse any number they need. The nested class is
 * static and Serializable, so it can be stored or passed without an outer instance.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;

public class CommonInfoBean extends BaseBean {

    public CommonInfo data;

    public static class CommonInfo implements Serializable {
        public String wechat_qrcode;
        public String h5_ut_link;
        public String sina_weibo;
        public String payment_agreement;
        public String auth_release_material_limit;
        public String h5_au_link;
        public String h5_pt_link;
        public String app_name;
        public String score_min_price;
        public String auth_charge_release_limit;
        public String h5_pa_link;
        public String member_renewal_instructions;
        public String customer_telephone;
        public String score_max_price;
    }
}
