package com.lljjcoder.citywheel;

/**
 * Stand-in for the lljjcoder city picker's settings: only the picker's title, built by Builder.
 */
public class CityConfig {

    private final String title;

    private CityConfig(Builder builder) {
        this.title = builder.title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {

        private String title = "选择地区";

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
