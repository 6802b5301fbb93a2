package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

public class SucaiBuyRecordListBean extends BaseBean {

    public ArrayList<SucaiBuyRecord> data;

    public class SucaiBuyRecord {
        public int blid; // 订单中间表id
        public String bmid; // 乐库表 乐谱 谱子id
        public String lid;
        public String name;
        public String intro; // 描述
        public String uid; // 用户id  创建人id
        public int type; //来源 1 官方  2 wtf 3 个人
        public String source_data; //来源id
        public String stave; //五线谱
        public String pattern; //调性
        public int comment_status; //评论状态 0 未开启，1 未评论，2已评论
        /**
         * LibComment, LibClassify and Order are non-static inner classes, and none of them is
         * Serializable.
         */
        public LibComment library_comment;
        public ArrayList<LibClassify> library_classify;
        public long create_time;
        public long update_time;
        public String order_id;
        public Order orders;
        public UserInfoBean.UserInfo user;
    }

    public class Order {
        public String order_id;
        public String order_no; //唯一订单号
        public String uid; // 用户id
        public String relevance_id; //关联id
        public String pay_back;  //支付用途：龙豆用途：付费乐谱 0 乐谱
        /**
         * pay_time is a long here but a string in CreateOrderResult.
         */
        public long pay_time;   //支付时间
        public String pay_way;  //支付方式: 微信 Wechat 苹果 Apple
        public String wx_pay_params; //微信支付 params
        public String pay_serial_number;    //第三方交易流水号
        public double total_price;  //总金额
        public double actual_price; //实际金额
        public double pay_price;    //支付金额
        public double official_tax_price; //官方抽税
        public double breaks_price; //返款价格
        public String remark; //备注
        public int type; //0 虚拟购买  1 实物  自营/ 零售平台 创建的订单
    }

    public class LibComment {
        public String lcid;
        public String lid;
        public String content;
        public String uid;
        public String order_id;
        /**
         * level is a float here but an int in CommentListBean.Comment.
         */
        public float level;
        public long create_time;
    }

    public class LibClassify {
        public String lcid; // 乐库分类id
        public String status;
        public String create_time;
        public String update_time;
        public String sort;
        public String name;
    }
}
