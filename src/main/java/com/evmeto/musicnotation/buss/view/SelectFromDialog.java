/*
 * Cancelable dialog that only shows the dialog_select_from layout, with its root padded on the
 * left by the action bar height from ImmersionBar. No buttons are wired here.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;

import com.evmeto.musicnotation.R;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class SelectFromDialog extends Dialog {

    public SelectFromDialog(Activity activity) {
        super(activity, R.style.alert_dialog);
        setContentView(R.layout.dialog_select_from);

        this.findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(activity), 0, 0, 0);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

    }
}
