/*
 * Response holder whose data is a list of Book entries, which declare no fields.
 */
package com.evmeto.musicnotation.buss.model;

import com.evmeto.musicnotation.base.model.BaseBean;

import java.util.ArrayList;

public class BookListBean extends BaseBean {

    public ArrayList<Book> data;

    public class Book {
    }
}
