/*
 * Response holder for a single Kejian, reusing the type from KejianListBean.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

public class KejianInfoBean extends BaseBean {
    public KejianListBean.Kejian data;
}
