package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.tincent.android.view.barlibrary.ImmersionBar;

/**
 * Confirmation dialog with a title, a message, Cancel and OK. OK closes it and then calls the
 * listener; Cancel only closes. Without setContent it asks to confirm a deletion.
 */
public class ErrorDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvContent;
    private OnOkClickListener okClickListener;

    public interface OnOkClickListener {
        void onOkClickListener();
    }

    public ErrorDialog(Context context, OnOkClickListener okClickListener) {
        super(context, R.style.alert_dialog);
        this.okClickListener = okClickListener;
        setContentView(R.layout.dialog_error);
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight((Activity) context), 0, 0, 0);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (ErrorDialog.this.okClickListener != null) {
                    ErrorDialog.this.okClickListener.onOkClickListener();
                }
            }
        });
    }

    /**
     * The title goes into the dialog's own title line, not the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }
}
