/*
 * Response holder listing TaskSucai entries. Finish counts, status and max_score are strings, so
 * comparing or summing them needs parsing. finish_dimension, finish_progress, dimension_type and
 * the ids are ints, and source and the timestamps are longs.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskSucaiListBean extends BaseBean {

    public ArrayList<TaskSucai> data;

    public class TaskSucai implements Serializable {
        public String tid;
        public String intro;
        public String name;
        public String status;
        public int finish_dimension;
        public long create_time;
        public long update_time;
        public String finish_number;
        public int dimension_type;
        public int finish_progress;
        public int source_id;
        public String unfinish_number;
        public int tmid; // 曲目id
        public long source;
        public String finish_status;
        public String max_score; // 最高分数
        public String score_json;
        public String score_pic;
        public String dimension;
    }
}
