/*
 * Modal rename prompt for either a KejianListBean.Kejian or a SucaiListBean.Sucai. Showing either
 * one puts its current name, prefixed, above the edit box. OK reports a non-blank new name to the
 * listener. The back key and outside touches are ignored, so only the two buttons close the
 * dialog. Both buttons clear the box after dismissing, so each opening starts empty.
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
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class RenameFileDialog extends Dialog {
    private final TextView btnOk;
    private final ImageButton btnCancel;
    private OnOkClickListener okClickListener;
    private EditText editName;
    private TextView tvOldName;

    public interface OnOkClickListener{
        public void onRename(String newName);
    }

    public RenameFileDialog(Activity activity, OnOkClickListener okClickListener) {
        super(activity, R.style.alert_dialog);
        this.okClickListener = okClickListener;
        setContentView(R.layout.dialog_rename_file);
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(activity), 0, 0, 0);
        btnCancel = (ImageButton) findViewById(R.id.btnCancel);
        btnOk = (TextView) findViewById(R.id.btnOk);
        editName = (EditText) findViewById(R.id.editName);
        tvOldName = (TextView) findViewById(R.id.tvOldName);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Clearing here stops the next show from prefilling the abandoned input.
                editName.setText("");
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The check uses the trimmed text, but the raw text is sent. A name made only of
                // spaces is dropped, and the dialog still closes.
                if (!TextUtils.isEmpty(editName.getText().toString().trim())) {
                    okClickListener.onRename(editName.getText().toString());
                }
                // This runs after the listener, so the listener must use its argument and not read
                // the view.
                editName.setText("");
            }
        });
    }

    /**
     * Calls show before setting the label. wenjian must be non-null, and a null name shows as
     * "null" after the prefix.
     */
    public void show(KejianListBean.Kejian wenjian) {
        show();
        tvOldName.setText("原名称：" + wenjian.name);
    }

    /**
     * Same steps as the Kejian overload; only the parameter type differs.
     */
    public void show(SucaiListBean.Sucai wenjian) {
        show();
        tvOldName.setText("原名称：" + wenjian.name);
    }
}
