/*
 * Response holder listing comments. Each has its ids, an order id, its text, a level, timestamps
 * and a UserInfo.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentListBean extends BaseBean {

    public ArrayList<Comment> data;

    public class Comment implements Serializable {
        public int lcid;
        public int lid;
        public int order_id;
        public String content;
        public int uid;
        public int level;
        public long create_time;
        public long update_time;
        public UserInfoBean.UserInfo user;
    }
}
