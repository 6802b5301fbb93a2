/*
 * Popup that only shows the popup_dim layout. It wires no listeners and closes on an outside
 * touch.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.evmeto.musicnotation.R;

public class SelectDimensionWindow extends PopupWindow {

    public SelectDimensionWindow(Activity activity) {
        // R.style.alert_dialog goes in as the popup's default style resource.
        super(activity, null, 0, R.style.alert_dialog);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.popup_dim, null));
        setOutsideTouchable(true);
        update();
    }

    private Activity activity;

}
