package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class SucaiListBean extends BaseBean {

    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<Sucai> data = new ArrayList<>();

    public static class Sucai implements Serializable {
        /**
         * Starts at -1, so an unset id differs from 0.
         */
        public int id = -1;
        public int type; // 1为"我的曲目,2为"共享曲目"
        public String name;
        public String intro;
        public int pid; // 课件id
        public long source; // 资源来源: 1智能识谱, 2外部导入, 3网络资源, 4手机拍照, 5手机相册, 0编辑(手动编辑)
        public String source_data;
        public long source_id;
        public int status;
        public long create_time;
        public long update_time;
        public int rhythm_molecular; // 节拍分子
        public int rhythm_denominator; // 节拍分母
        public String dimension; //☆记录的是从1等于-1开始，用;分隔，比如 4;2;5，表示分别为 1等于某个D4音符的 4,2,5维，
        public String score_json;
        public String score_pic; // 乐谱图片地址
        public String stave; // 默认#♬♭  默认的谱表类型 # 升  ♬本组谱号根音  ♭  降   1  本组 do  2 本组 re  3 本组 mi  4 本组 fa 5 本组 sol 6 本组 la 7 本组 si // 默认只有1一种
        public double speed; //播放速度

        public int cmid; // 课表id
        public int ulid; // 用户学生课表id
        public int mid; // 曲目库id
        public int tmid;// 课表的理论章节曲目id
        public int pattern;// 曲目调性
        /**
         * The default 0 matches none of the listed values 1, 2 or 3.
         */
        public long dimension_type = 0;// 曲目维位:1为1等于-1,2为1等于C,3为位移
    }
}
