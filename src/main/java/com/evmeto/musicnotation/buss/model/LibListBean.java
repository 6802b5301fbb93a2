/*
 * Response holder whose data is a list of UserInfo. It also declares a Serializable Library type
 * whose fields, such as lid, price, free, status and the timestamps, are all strings.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class LibListBean extends BaseBean {

    public ArrayList<UserInfoBean.UserInfo> data;

    public class Library implements Serializable {
        public String lid;
        public String mid;
        public String source_data;
        public String name;
        public String sort;
        public String price;
        public String intro;
        public String pattern;
        public String stave;
        public String sales;
        public String free;
        public String official;
        public String status;
        public String create_time;
        public String update_time;
        public String nickname;
        public String head;
    }
}
