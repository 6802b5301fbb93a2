/*
 * Response holder with a usertoken string placed directly on the bean, not inside data.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

public class ScanResultBean extends BaseBean {

    public String usertoken;
}
