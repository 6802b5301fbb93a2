package com.evmeto.musicnotation.buss.ui.personalCenter.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

/**
 * One page of system or class messages. is_read is "0" or "1"; operating_button 1 marks a class
 * invitation, whose answer operating is "0" (open), "1" (accepted) or "-1" (refused).
 */
public class MsgListBean extends BaseBean {

    public ArrayList<Msg> data;

    public class Msg {
        public String mid;
        public String title;
        public String intro;
        public String is_read;
        public String operating;
        public int operating_button;
        public long create_time;
    }
}
