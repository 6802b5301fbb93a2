/*
 * Shows a single-item delete popup built from the popup_del1 layout; tapping tvDel calls the
 * listener's del method and then closes the popup.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.evmeto.musicnotation.R;

public class DelPopWindow1 extends PopupWindow {

    private Activity activity;
    private OnPopShowListener onPopShowListener;

    public DelPopWindow1(final Activity activity, final OnPopShowListener onPopShowListener) {
        super(activity);
        this.activity = activity;
        this.onPopShowListener = onPopShowListener;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout parameters are not applied.
        View layout = inflater.inflate(R.layout.popup_del1, null);
        layout.findViewById(R.id.tvDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // del runs before dismiss, while the popup is still showing.
                onPopShowListener.del();
                dismiss();
            }
        });

        setContentView(layout);
        // A touch outside closes the popup without calling del.
        setOutsideTouchable(true);
        update();
    }

    public interface OnPopShowListener {
        void del();
    }

}
