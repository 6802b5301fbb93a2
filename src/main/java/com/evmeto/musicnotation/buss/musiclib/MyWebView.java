package com.evmeto.musicnotation.buss.musiclib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The WebView inside XMLRenderView that shows the rendered score (declared in view_xmlrender).
 * Where no web engine lays the page out (the Robolectric host), it takes the height the page's SVG
 * pages have at the view's width, as a web engine would give them.
 */
public class MyWebView extends WebView {
    /** The pages' total height per unit of width (each page's viewBox height / width). */
    private float heightPerWidth;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        heightPerWidth = 0;
        Matcher m = Pattern.compile("<svg viewBox=\"0 0 ([\\d.]+) ([\\d.]+)\"").matcher(data == null ? "" : data);
        while (m.find()) heightPerWidth += Float.parseFloat(m.group(2)) / Float.parseFloat(m.group(1));
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getMeasuredHeight() == 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * heightPerWidth));
        }
    }
}
