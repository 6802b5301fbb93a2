/*
 * Response holder whose data carries the login token string.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

public class LoginBean extends BaseBean {
    public LoginInfo data;

    public class LoginInfo {
        public String token;

    }
}
