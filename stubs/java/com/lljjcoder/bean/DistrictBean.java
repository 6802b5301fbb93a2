package com.lljjcoder.bean;

/**
 * Stand-in for the lljjcoder city picker's district: its name (also its text in the picker lists), read from
 * the picker's data file.
 */
public class DistrictBean {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
