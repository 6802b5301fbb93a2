/*
 * Response holder listing TaskStudent entries, each with int ids, finish counts and status, long
 * timestamps and a UserInfo. sid starts at -100 and keeps it unless set. The nested type is static
 * and Serializable.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskStudentListBean extends BaseBean {

    public ArrayList<TaskStudent> data;

    public static class TaskStudent implements Serializable{
        public int tuid;
        public int puid;
        public int tid;
        public int uid;
        public int sid = -100;
        public int finish_number;
        public int unfinish_number;
        public int finish_dimension;
        public int finish_status;
        public long create_time;
        public long update_time;

        public UserInfoBean.UserInfo user;

    }
}
