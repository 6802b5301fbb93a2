/*
 * Response holder listing LibraryClass entries. Every field, including lcid and sort, is a String.
 * LibUserBookBean reuses this type.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

public class LibClassBean extends BaseBean {

    public ArrayList<LibraryClass> data;

    public class LibraryClass {
        public String lcid;
        public String name;
        public String intro;
        public String status;
        public String sort;
    }
}
