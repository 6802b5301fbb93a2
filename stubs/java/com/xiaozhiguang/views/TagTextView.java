package com.xiaozhiguang.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the xiaozhiguang TagTextView: a TextView that shows tags (each text in a rounded
 * frame, in the tag colour) before its content.
 */
public class TagTextView extends TextView {

    private int tagTextColor = Color.BLACK;

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagTextColor(String color) {
        tagTextColor = Color.parseColor(color);
    }

    public void setMultiTagAndContent(List<String> tags, String content) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (String tag : tags) {
            int start = text.length();
            text.append(tag);
            text.setSpan(new TagSpan(tagTextColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(" ");
        }
        text.append(content);
        setText(text);
    }

    /**
     * Draws its text in a rounded frame, both in the tag colour.
     */
    private class TagSpan extends ReplacementSpan {

        private final int color;
        private final float padding = 4 * getResources().getDisplayMetrics().density;

        TagSpan(int color) {
            this.color = color;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return (int) (paint.measureText(text, start, end) + 2 * padding);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            int oldColor = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            float width = paint.measureText(text, start, end) + 2 * padding;
            canvas.drawRoundRect(new RectF(x, top, x + width, bottom), padding, padding, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, start, end, x + padding, y, paint);
            paint.setColor(oldColor);
            paint.setStyle(oldStyle);
        }
    }
}
