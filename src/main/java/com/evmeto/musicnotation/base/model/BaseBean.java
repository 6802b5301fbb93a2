/*
 * Serializable holder of an int code, a message that defaults to empty, and the fields hasnext,
 * mident and lastid, with OK_CODE fixed at zero.
 */
package com.evmeto.musicnotation.base.model;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public String msg = "";

    public static final int OK_CODE = 0;

    public int hasnext = 0;
    public int mident = 0;
    public String lastid = "";
}
