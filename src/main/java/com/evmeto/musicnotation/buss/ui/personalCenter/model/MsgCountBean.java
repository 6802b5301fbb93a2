/*
 * Response holder whose nested data.number carries the count of unread messages.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.model;

import com.evmeto.musicnotation.base.model.BaseBean;

/**
 * The number of unread messages.
 */
public class MsgCountBean extends BaseBean {

    public MsgCount data;

    public class MsgCount {
        public int number;
    }
}
