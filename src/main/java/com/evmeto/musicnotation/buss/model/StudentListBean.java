/*
 * Response holder whose data is a list of UserInfo entries.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

public class StudentListBean extends BaseBean{

    public ArrayList<UserInfoBean.UserInfo> data;
}
