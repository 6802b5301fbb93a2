/*
 * Shows a dialog for publishing scores. It reads the user's free_score_count and displays it out
 * of 10. Below 10 it offers a publish button that opens FabupuziDialog. At 10 or more it hides
 * that button and turns OK into a button that posts a charge-audit request. The Activity passed in
 * is cast to BaseActivity on click, so it has to be one.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.UserInfoActivity;

public class FabuFufeipuziDialog extends Dialog {

    private TextView tvCount;

    public FabuFufeipuziDialog(final Activity context) {
        super(context, R.style.alert_dialog);

        setContentView(R.layout.dialog_fabu_fufei_puzi);

        // userInfo is dereferenced without a null check, so user info has to be loaded before the
        // dialog is built.
        final UserInfoBean.UserInfo userInfo = AppManager.getInstance().getUserInfo();

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        tvCount = (TextView) findViewById(R.id.tvCount);

        // For example, a count of 9 shows "已发布：9/10".
        tvCount.setText("已发布：" + userInfo.free_score_count + "/10");

        // With a count of 9 the publish path is offered; with 10 or more the audit path is offered
        // instead.
        if (userInfo.free_score_count < 10) {
            findViewById(R.id.btnFabu).setVisibility(View.VISIBLE);
            findViewById(R.id.btnOk).setBackgroundResource(R.mipmap.btn_fabu);
            // OK gets the image background and no click action on this path.
            findViewById(R.id.btnOk).setOnClickListener(null);
            findViewById(R.id.btnFabu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the static libClassBean and priceListBean of UserInfoActivity at click
                    // time, so both have to be filled by then; this dialog stays open underneath.
                    new FabupuziDialog((BaseActivity) context).show(UserInfoActivity.libClassBean.data, UserInfoActivity.priceListBean.data);
                }
            });
        } else {
            findViewById(R.id.btnFabu).setVisibility(View.GONE);
            findViewById(R.id.btnOk).setBackgroundResource(R.drawable.bg_btn_gradient);
            findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).showLoading();
                    // The request is tagged with its URL constant, and this dialog closes without
                    // waiting for a reply.
                    CommonFactory chargeFactory = new CommonFactory();
                    final String chargeUrl = chargeFactory.getUrlWithQueryString(Constants.URL_CHARGE_AUDIT);
                    AppManager.getInstance().makePostRequest(chargeUrl, chargeFactory.create(), Constants.URL_CHARGE_AUDIT);
                    dismiss();
                }
            });
        }

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
