/*
 * Response holder whose data carries an mid and the share url, icon and title.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

public class SucaiBean extends BaseBean {

    public AddSucaiBean data;

    public class AddSucaiBean {
        public int mid;
        public String share_url;
        public String share_icon;
        public String share_title;
    }
}
