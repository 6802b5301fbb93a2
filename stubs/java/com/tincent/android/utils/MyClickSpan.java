package com.tincent.android.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the tincent framework's clickable highlight: marks each given word in a text as a
 * link that reports the word's index.
 */
public class MyClickSpan extends ClickableSpan {

    public interface OnClick {
        void onClick(int index);
    }

    private final int mIndex;
    private final OnClick mOnClick;

    private MyClickSpan(int index, OnClick onClick) {
        mIndex = index;
        mOnClick = onClick;
    }

    @Override
    public void onClick(View widget) {
        mOnClick.onClick(mIndex);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    /** Sets text on the view, every occurrence of keys[i] clickable and reporting i. */
    public static void setTextHighLightWithClick(TextView textView, String text, String[] keys, OnClick onClick) {
        SpannableString span = new SpannableString(text);
        for (int i = 0; i < keys.length; i++) {
            for (int start = text.indexOf(keys[i]); start >= 0 && keys[i].length() > 0; start = text.indexOf(keys[i], start + keys[i].length())) {
                span.setSpan(new MyClickSpan(i, onClick), start, start + keys[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(span);
    }
}
