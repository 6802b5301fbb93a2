/*
 * Asks for a name in a dialog that cannot be cancelled. The close button just dismisses it; the OK
 * control dismisses it and passes the typed text to the listener only when the text is not blank
 * after trimming.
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

public class SucaiDaoRuDialog extends Dialog {

    private final ImageButton btnCancel;
    private final TextView btnOk;
    private EditText editName;
    private OnOkClickListener onAddClickListener;

    public SucaiDaoRuDialog(final Activity context, OnOkClickListener onAddClickListener) {
        super(context, R.style.alert_dialog);
        this.onAddClickListener = onAddClickListener;
        setContentView(R.layout.dialog_sucai_daoru);

        // Pads only the left edge, by the action bar height that ImmersionBar reports.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(context),0,0,0);

        btnCancel = (ImageButton) findViewById(R.id.btnCancel);
        btnOk = (TextView) findViewById(R.id.btnOk);
        editName = (EditText) findViewById(R.id.editName);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes before the check, so blank input closes the dialog with no
                // callback.
                dismiss();

                if(!TextUtils.isEmpty(editName.getText().toString().trim())){
                    // The check uses the trimmed text, but the untrimmed text is passed on. For
                    // example, "  abc " reaches the listener with its spaces.
                    onAddClickListener.onOkClickListener(editName.getText().toString());
                }
            }
        });
    }

    public interface OnOkClickListener{
        void onOkClickListener(String mid);
    }
}
