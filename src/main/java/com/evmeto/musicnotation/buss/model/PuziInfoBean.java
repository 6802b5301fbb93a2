/*
 * Response holder for one PuziInfo. It holds a name, the share title, icon and url, several int
 * type codes and flags, an intro, a price string, and score_json and score_pic as strings. id
 * starts at -1 and keeps that value unless set.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

public class PuziInfoBean extends BaseBean {

    public PuziInfo data;

    public class PuziInfo {
        public int id = -1;
        public String name;

        public int lid; // 课件id
        public String share_title; // 分享标题
        public String share_icon;
        public String share_url;
        public int dimension_type; // 1小调7,大调7,2C调7，3位移
        public int type; // 进度课表类型
        public long create_time;
        public long update_time;
        public int share;
        public int save;
        public int buy;
        public int buy_log;
        public int comment_log;
        public int edit;
        public int release;
        public int task;
        public String intro;

        public String score_json;
        public String score_pic;

        public String price; // 如果值等于'-1',不允许购买
    }
}
