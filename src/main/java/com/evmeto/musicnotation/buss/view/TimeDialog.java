/*
 * Shows a dialog that cannot be cancelled with a single text view, starting at 4 and changed only
 * through updateText or the public tvTime field.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.widget.TextView;

import com.evmeto.musicnotation.R;

public class TimeDialog extends Dialog {
    /**
     * Value shown when the dialog is first built.
     */
    private int total = 4;
    private Handler handler;

    public TextView tvTime;

    public TimeDialog(Activity context) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_time);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTime.setText(total+"");
    }

    public void updateText(String text){
        tvTime.setText(text);
    }

}
