/*
 * Response holder listing LoginBg entries. Each entry has an id, sort value, name, picture, link
 * type, link id, intro and type, all of them strings.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

public class LoginBgBean extends BaseBean {

    public ArrayList<LoginBg> data;

    public class LoginBg {
        public String bid;
        public String sort;
        public String name;
        public String pic;
        public String link_type;
        public String intro;
        public String link_id;
        public String type;
    }
}
