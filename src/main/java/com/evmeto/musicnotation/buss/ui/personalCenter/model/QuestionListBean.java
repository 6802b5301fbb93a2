package com.evmeto.musicnotation.buss.ui.personalCenter.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

/**
 * One page of the user's questions with their answers.
 */
public class QuestionListBean extends BaseBean {

    public ArrayList<Question> data;

    public class Question {
        public String ask;
        public String answer;
        public long create_time;
    }
}
