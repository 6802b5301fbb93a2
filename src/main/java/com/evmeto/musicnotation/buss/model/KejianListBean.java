package com.evmeto.musicnotation.buss.model;

import android.graphics.Bitmap;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class KejianListBean extends BaseBean {

    public ArrayList<Kejian> data;

    /**
     * Static nested, so it serializes without an enclosing bean. The score items are static too.
     */
    public static class Kejian implements Serializable {
        public int id;
        public int cid;
        public int status; // 课件类型: 1我的课件,2共享他人课件
        public int type; // 课件后台类型: 1: 图片课件, 2:乐谱课件
        public String name;
        public String intro;
        public int pid;
        public int lid;
        public int sub_count;
        public long create_time;
        public long update_time;
        public String share_url;
        public String share_icon;
        public int share;
        public int save;
        public int buy;
        public int buy_log;
        public int comment_log;
        public ArrayList<SucaiListBean.Sucai> score;  // 课件类型2时,对应的曲目才有值
        public int edit;
        public int release;
        public int cm_count; // 课件下含有的乐谱个数
        /**
         * Bitmap is not Serializable, so it is left out when a Kejian is serialized (an intent
         * extra) or read from JSON.
         */
        public transient Bitmap bitmap; // 课件类型1时, 导入外部,网络,拍照相册的素材时的图片
    }
}
