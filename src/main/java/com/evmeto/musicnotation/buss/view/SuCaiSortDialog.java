/*
 * Shows a non-cancelable dialog with one text field for a sort value. OK passes the entered text
 * to the OnOkClickListener, while cancel drops it. Both buttons dismiss the dialog and clear the
 * field, so the next showing starts empty.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class SuCaiSortDialog extends Dialog {


    private final ImageButton btnCancel;
    private final TextView btnOk;
    private EditText editNo;
    private OnOkClickListener okClickListener;

    public SuCaiSortDialog(final Activity activity, final OnOkClickListener okClickListener) {
        super(activity, R.style.alert_dialog);
        this.okClickListener = okClickListener;
        setContentView(R.layout.dialog_sucai_sort);
        // Left padding equals ImmersionBar's action bar height for this activity.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(activity), 0, 0, 0);
        btnCancel = findViewById(R.id.btnCancel);
        btnOk = findViewById(R.id.btnOk);
        editNo = findViewById(R.id.editNo);
        // Back presses and outside touches are ignored, so only the two buttons close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                editNo.setText("");
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The emptiness test uses the trimmed text, but sort() receives it untrimmed, so "
                // 3 " arrives with its spaces. Blank input calls nothing.
                if (!TextUtils.isEmpty(editNo.getText().toString().trim()))
                    okClickListener.sort(editNo.getText().toString());
                editNo.setText("");
            }
        });
    }

    public interface OnOkClickListener {

        void sort(String sort);
    }
}
