/*
 * Extends the JzvdStd video player to use its own layout and to pass the end of playback on to a
 * single listener.
 */
package com.evmeto.musicnotation.buss.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

import com.evmeto.musicnotation.R;

public class CusJzvdStd extends JzvdStd {

    private OnCompletionListener onCompletionListener;

    public CusJzvdStd(Context context) {
        super(context);
    }

    public CusJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // Runs after the player's own completion handling; with no listener set, this line throws
        // a NullPointerException.
        onCompletionListener.onCompletion();
    }

    @Override
    public int getLayoutId() {
        // JzvdStd inflates this layout instead of its standard one.
        return R.layout.jz_layout_std_customer;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }
}
