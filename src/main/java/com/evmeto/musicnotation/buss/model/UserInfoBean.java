/*
 * Holds a user response whose data is one UserInfo record. The record carries account, profile,
 * authorization, membership and token fields, a nested institution record and a list of library
 * entries. UserInfo and Institutions are static and implement Serializable, so neither keeps a
 * reference to an enclosing UserInfoBean, and each can be built and passed around on its own.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.List;

public class UserInfoBean extends BaseBean {

    public UserInfo data;

    /**
     * Static and Serializable, so it can be serialized along with UserInfo.
     */
    public static class Institutions implements Serializable {

        public String contact;
        public int iid;
        public long status;
        public long create_time;
        public long end_time;
        public String name;
        public long update_time;
        public String contact_phone;

    }

    /**
     * Static, so it can exist without a UserInfoBean; UserListBean uses this same type as its list
     * element.
     */
    public static class UserInfo implements Serializable {

        public int wechat_auth;
        public String uid;
        public String mobile;
        public double balance;
        public String device;
        public long auth_code_end_time;
        public String wechat_name;
        public int auth_code_status;
        public String birthday;
        public String nickname;
        public int issue_auth;
        public int charge_auth;
        public String sex;
        public String head;
        public String unionid;
        public String status;
        public String usertoken;
        public long member_end_time;
        public String qrcode;
        public String openid;
        public String address;
        /**
         * Institutions implements Serializable, which Java serialization of UserInfo needs for
         * this non-transient field.
         */
        public Institutions institutions;
        public int score_count;
        public int member_status;
        public String push_id;
        public String video_intro;
        public int role;
        public int level;
        public int login_status;
        public int class_count;
        public String dev_type;
        public int free_score_count;
        public int yet;
        public String iid;
        public int set_password;
        public boolean isOfficial;

        public List<LibListBean.Library> library;

    }

}
