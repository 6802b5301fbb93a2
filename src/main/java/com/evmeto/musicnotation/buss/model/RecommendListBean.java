/*
 * Response holder listing Recommended items, reusing the type from HomePageDataBean.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

public class RecommendListBean extends BaseBean {

    public ArrayList<HomePageDataBean.Recommended> data;
}
