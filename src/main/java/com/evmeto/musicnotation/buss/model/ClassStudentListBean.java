/*
 * Response holder listing ClassStudent records, each linking several ids to a UserInfo. The nested
 * type is static and Serializable, so it can be passed on its own.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassStudentListBean extends BaseBean {
    public ArrayList<ClassStudent> data;

    public static class ClassStudent implements Serializable{
        public int cuid;
        public int puid;
        /**
         * sid stays at -100 unless a value is assigned.
         */
        public int sid = -100;
        public int uid;
        public int cid;
        public long create_time;
        public long update_time;

        public UserInfoBean.UserInfo user;

        public boolean isAdd;
    }
}
