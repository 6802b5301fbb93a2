/*
 * Popup menu with four recording choices. Each tap reports a fixed type code to the listener and
 * then closes the popup. The codes are 4, 8 and 16 for the matching rows and -1 for the tvChiXu
 * row.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.evmeto.musicnotation.R;

public class RecordPopWindow extends PopupWindow {
    private Activity activity;

    /**
     * Receives 4, 8, 16 or -1. The popup dismisses itself right after the call, so the listener
     * does not need to.
     */
    public interface OnPopShowListener{
        void typeSelect(int type);
    }

    private OnPopShowListener onPopShowListener;

    public RecordPopWindow(Activity activity, OnPopShowListener onPopShowListener) {
        super(activity);
        this.activity = activity;
        this.onPopShowListener = onPopShowListener;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_record, null);
        view.findViewById(R.id.tv4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so the selection is handled before any dismiss
                // callback fires.
                onPopShowListener.typeSelect(4);
                RecordPopWindow.this.dismiss();
            }
        });
        view.findViewById(R.id.tv8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopShowListener.typeSelect(8);
                RecordPopWindow.this.dismiss();
            }
        });
        view.findViewById(R.id.tv16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopShowListener.typeSelect(16);
                RecordPopWindow.this.dismiss();
            }
        });
        view.findViewById(R.id.tvChiXu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 keeps this row apart from the three positive codes.
                onPopShowListener.typeSelect(-1);
                RecordPopWindow.this.dismiss();
            }
        });
        setContentView(view);
        // A touch outside the popup closes it.
        setOutsideTouchable(true);
        // Applies the changed settings in case the popup is already showing.
        update();
    }
}
