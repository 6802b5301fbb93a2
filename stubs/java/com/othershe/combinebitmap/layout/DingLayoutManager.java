package com.othershe.combinebitmap.layout;

/**
 * Stand-in for CombineBitmap's DingTalk-style layout: up to four pictures, in a 2x2 grid.
 */
public class DingLayoutManager extends GridLayout {

    public DingLayoutManager() {
        super(4);
    }
}
