/*
 * Modal dialog for entering an amount that is checked against the logged-in user's balance held by
 * AppManager; a valid amount is passed, as the raw entered text, to the OnOkClickListener given at
 * construction. The constructor builds all views and wires three clicks: the all-balance shortcut
 * fills the field, close dismisses and clears it, and OK dismisses, validates, then either calls
 * the listener or shows a toast. The field is cleared after every OK or close, so each reopening
 * starts empty.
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
import com.evmeto.musicnotation.base.manager.AppManager;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class TixianDialog extends Dialog {
    private final TextView btnOk;
    private final ImageButton btnClose;
    private EditText editMoney;
    private OnOkClickListener okClickListener;

    public interface OnOkClickListener {
        void onOkClickListener(String moneys);
    }
    public TixianDialog(Activity activity, OnOkClickListener okClickListener) {
        super(activity, R.style.alert_dialog);
        this.okClickListener = okClickListener;
        setContentView(R.layout.dialog_tixian);
        // Left padding equals the host activity's action bar height, as reported by ImmersionBar.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(activity),0,0,0);
        btnClose = findViewById(R.id.btnClose);
        btnOk = findViewById(R.id.btnOk);
        editMoney = findViewById(R.id.editMoney);
        TextView tvWxName = findViewById(R.id.tvWxName);
        TextView tvTotalMoney = findViewById(R.id.tvTotalMoney);
        tvWxName.setText(AppManager.getInstance().getUserInfo().wechat_name);
        // The balance label is filled once here, so a balance change after construction only shows
        // in a newly built dialog.
        tvTotalMoney.setText("可用余额：￥" + AppManager.getInstance().getUserInfo().balance);
        // Back presses and outside touches do not close it, which leaves the two buttons to
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tvAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMoney.setText(""+AppManager.getInstance().getUserInfo().balance);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                editMoney.setText("");

            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before validation, so a rejected amount also closes the dialog, with a
                // toast as the only feedback.
                dismiss();
                // Blank input is ignored with no toast. With a balance of 50: "20" reaches the
                // listener as "20"; "80" shows the insufficient-balance toast; "0" fails the
                // greater-than-zero check; "abc" throws NumberFormatException and shows the same
                // toast.
                if(!TextUtils.isEmpty(editMoney.getText().toString().trim())){
                    try {
                    if(Double.parseDouble(editMoney.getText().toString()) > 0){
                        if(Double.parseDouble(editMoney.getText().toString()) > AppManager.getInstance().getUserInfo().balance){
                            TXToastUtil.getInstatnce().showMessage("余额不足");
                        }else{
                            okClickListener.onOkClickListener(editMoney.getText().toString());
                        }
                    }else{
                        TXToastUtil.getInstatnce().showMessage("提现金额必须大于0");
                    }
                    } catch (NumberFormatException e) {
                        TXToastUtil.getInstatnce().showMessage("提现金额必须大于0");
                    }
                }
                editMoney.setText("");


            }
        });
    }
}
