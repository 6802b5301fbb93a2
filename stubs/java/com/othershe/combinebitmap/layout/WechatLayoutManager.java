package com.othershe.combinebitmap.layout;

/**
 * Stand-in for CombineBitmap's WeChat-style layout: up to nine pictures, in a grid of up to 3x3.
 */
public class WechatLayoutManager extends GridLayout {

    public WechatLayoutManager() {
        super(9);
    }
}
