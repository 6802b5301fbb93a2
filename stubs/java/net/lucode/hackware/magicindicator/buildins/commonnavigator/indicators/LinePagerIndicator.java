package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Stand-in for MagicIndicator's line indicator: a line along the bottom under the selected title,
 * as wide as the title's text in MODE_WRAP_CONTENT and as wide as the title otherwise. With several
 * colours, page i uses colour i modulo their number.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {0xFF000000};
    private int mode;
    private int position;
    private View titleView;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    public void onPageSelected(int position, View titleView) {
        this.position = position;
        this.titleView = titleView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleView == null) {
            return;
        }
        float left = titleView.getLeft();
        float right = titleView.getRight();
        if (mode == MODE_WRAP_CONTENT && titleView instanceof TextView) {
            TextView text = (TextView) titleView;
            float textWidth = text.getPaint().measureText(text.getText().toString());
            float center = (left + right) / 2;
            left = center - textWidth / 2;
            right = center + textWidth / 2;
        }
        float lineHeight = 3 * getResources().getDisplayMetrics().density;
        paint.setColor(colors[position % colors.length]);
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}
