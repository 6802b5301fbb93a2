/*
 * Response holder with a boolean result in data, shaped the same as the payload in CheckCodeBean.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

public class CheckLoginBean extends BaseBean {
    public CheckCode data;

    public class CheckCode {
        public boolean result;

    }
}
