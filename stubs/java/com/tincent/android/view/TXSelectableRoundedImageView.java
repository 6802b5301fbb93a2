package com.tincent.android.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * Stand-in for the tincent framework's rounded image (used for head pictures): an ImageView
 * clipped to an oval.
 */
public class TXSelectableRoundedImageView extends ImageView {

    public TXSelectableRoundedImageView(Context context) {
        this(context, null);
    }

    public TXSelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
