/*
 * Holds a response whose data is a list of user records, reusing the static UserInfoBean.UserInfo
 * type.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

public class UserListBean extends BaseBean {

    public ArrayList<UserInfoBean.UserInfo> data;

}
