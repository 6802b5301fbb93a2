/*
 * Response holder listing Task entries. Ids, status, complete and material_num are strings, while
 * end_time and the create and update times are longs.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskListBean extends BaseBean {

    public ArrayList<Task> data;

    public class Task implements Serializable {

        public String tid;
        public String uid;
        public String title;
        public String description;
        public long end_time;
        public String material_num;
        public String status;
        public String complete;
        public long create_time;
        public long update_time;
    }

}
