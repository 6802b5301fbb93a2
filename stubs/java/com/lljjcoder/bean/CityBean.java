package com.lljjcoder.bean;

import java.util.List;

/**
 * Stand-in for the lljjcoder city picker's city: its name (also its text in the picker lists) and districts,
 * read from the picker's data file.
 */
public class CityBean {

    private String name;
    private List<DistrictBean> districts;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public List<DistrictBean> getDistricts() {
        return districts;
    }
}
