/*
 * Shows a popup with two items, each of which calls its listener method and then closes the popup.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.evmeto.musicnotation.R;

public class ClassSettingPopWindow extends PopupWindow {

    private Activity activity;
    private OnPopShowListener onPopShowListener;

    public ClassSettingPopWindow(final Activity activity, final OnPopShowListener onPopShowListener) {
        super(activity);
        this.activity = activity;
        this.onPopShowListener = onPopShowListener;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout parameters are not applied; the popup gets
        // its look from this view alone.
        View layout = inflater.inflate(R.layout.popup_class_setting, null);
        layout.findViewById(R.id.rbtn0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopShowListener.onRename();
                dismiss();
            }
        });
        layout.findViewById(R.id.rbtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rbtn1 calls onJieSan; rbtn0 above calls onRename.
                onPopShowListener.onJieSan();
                dismiss();
            }
        });

        setContentView(layout);
        // A touch outside the popup closes it without calling either listener method.
        setOutsideTouchable(true);
        // Applies the content and outside-touch settings to the popup.
        update();
    }

    public interface OnPopShowListener {
        void onRename();

        void onJieSan();
    }

}
