/*
 * Modal dialog for naming a new folder. The constructor wires Cancel to close the dialog and OK to
 * validate the name. show(path) opens the dialog with the location line filled in and an empty
 * name field. OK passes the trimmed name to the listener only when it is not blank. Because one
 * instance can be shown again, each show clears any name left over from the last use.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

/**
 * New-folder dialog: shows where the folder goes and reports the typed name.
 */
public class AddDirDialog extends Dialog {
    private final EditText editName;
    private final TextView tvPath;

    public interface OnAddClickListener {
        void add(String name);
    }

    public AddDirDialog(Context context, final OnAddClickListener listener) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_add_dir);
        // Pads the left edge of the root view by the action-bar height that ImmersionBar reports;
        // the cast requires an Activity context.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight((Activity) context), 0, 0, 0);
        editName = (EditText) findViewById(R.id.editName);
        tvPath = (TextView) findViewById(R.id.tvPath);
        // Back and outside touches are both disabled, so the two buttons are the only ways to
        // close the dialog.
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
                // The text is trimmed so a name made only of spaces counts as empty. That name is
                // refused with a toast, and the dialog stays open.
                String name = editName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    TXToastUtil.getInstatnce().showMessage("请输入文件夹名称");
                    return;
                }
                // The dialog closes before the callback runs, so the listener already sees it
                // dismissed.
                dismiss();
                listener.add(name);
            }
        });
    }

    /**
     * path is where the new folder will be created, e.g. "课件/我的课件/A".
     */
    public void show(String path) {
        show();
        tvPath.setText("位置：" + path);
        editName.setText("");
    }
}
