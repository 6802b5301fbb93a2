package com.lljjcoder.bean;

import java.util.List;

/**
 * Stand-in for the lljjcoder city picker's province: its name (also its text in the picker lists) and cities,
 * read from the picker's data file.
 */
public class ProvinceBean {

    private String name;
    private List<CityBean> cities;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public List<CityBean> getCities() {
        return cities;
    }
}
