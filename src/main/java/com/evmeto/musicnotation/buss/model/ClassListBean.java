/*
 * Response holder listing classes. Each Class has its id, name, user count, timestamps, a list of
 * head strings, and its ClassStudent members, whose type comes from ClassStudentListBean.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassListBean extends BaseBean {

    public ArrayList<Class> data;

    public class Class implements Serializable {
        public int cid;
        public String name;
        public int user_num;
        public long create_time;
        public long update_time;
        public ArrayList<String> heads;
        public ArrayList<ClassStudentListBean.ClassStudent> class_user;
    }
}
