package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

/**
 * Response holder carrying a single boolean result inside its nested data object.
 */
public class CheckCodeBean extends BaseBean {

    public CheckCode data;

    public class CheckCode {
        public boolean result;

    }
}
