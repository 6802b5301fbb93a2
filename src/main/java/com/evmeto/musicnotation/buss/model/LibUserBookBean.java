/*
 * Response holder listing LibUserBook entries, a static and Serializable type that mixes numbers
 * and strings. Ids such as lid and source_id, the type code and the timestamps are numbers, while
 * price, free, sales, the counts and status are strings that need parsing. library_classify starts
 * as an empty list, so it is not null unless set to null, and user gives the UserInfo.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LibUserBookBean extends BaseBean {

    public ArrayList<LibUserBook> data;

    public static class LibUserBook implements Serializable {
        public String sales;
        public String status_remark; //乐库留言，注音文件名、乐谱命名、标签等
        public String status;
        public String intro;
        public String is_buy;
        public String uid;
        public String apple_product;
        public String pattern;
        public String mid;
        public String name;
        public String register_sync;
        public long create_time;
        public long update_time;
        public String score_number; // 评分次数
        public String sort;
        public String free; // 是否免费
        public String comment_number;   // 评论个数
        public String remark; // 注音文件名、乐谱命名、标签等
        public String price; // 如果值等于'-1',不允许购买
        public int source_id; // 平台id
        public int lid;
        public List<LibClassBean.LibraryClass> library_classify = new ArrayList<>();
        public String download;
        public int type; // 乐库来源： 1:平台库 2:wtf 3:个人
        public UserInfoBean.UserInfo user;
        public String source_data;
        public String stave;
        public String official;  //默认 0 非官方认证，1 内部官方， 2 外部认证

    }
}
