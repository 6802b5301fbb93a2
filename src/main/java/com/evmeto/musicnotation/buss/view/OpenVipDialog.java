/*
 * Offers VIP membership in a dialog and ends the calling Activity whichever button is pressed.
 * getInstance keeps the first dialog it creates in a static field and returns it on every later
 * call, whatever Activity is passed. show(VipInfoBean) builds one card per entry, with a logo
 * loaded by Glide above a centered name, and adds the cards to llVipInfo.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.VipInfoBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.VipCenterActivity;
import com.tincent.android.utils.AndroidUtil;

public class OpenVipDialog extends Dialog {

    private LinearLayout llVipInfo;
    private static OpenVipDialog openVipDialog;

    /**
     * The Activity given on the first call is the one both buttons later finish and start from;
     * later arguments are ignored.
     */
    public static OpenVipDialog getInstance(Activity context) {
        if (null == openVipDialog)
            openVipDialog = new OpenVipDialog(context);
        return openVipDialog;
    }

    public OpenVipDialog(final Activity context) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_open_vip);
        llVipInfo = (LinearLayout) findViewById(R.id.llVipInfo);
        //点击关闭
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenVipDialog.this.dismiss();
                // Closing also finishes the Activity, so declining leaves that screen.
                context.finish();
            }
        });

        //点击开通会员
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenVipDialog.this.dismiss();
                // Starts VipCenterActivity before finishing the current Activity, so the user
                // lands on the VIP center.
                context.startActivity(new Intent(context, VipCenterActivity.class));
                context.finish();
            }
        });

    }


    /**
     * A null bean returns without showing anything, and vipInfoBean.data must be non-null. Each
     * call adds a card to llVipInfo for every entry, on top of any cards already there.
     */
    public void show(VipInfoBean vipInfoBean) {
        if (null == vipInfoBean)
            return;
        show();
        for (int i = 0; i < vipInfoBean.data.size(); i++) {
            final VipInfoBean.VipInfo vipInfo = vipInfoBean.data.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 10 dp is converted to pixels and used both as the card's outer margin and as its
            // inner padding.
            int margin = AndroidUtil.dip2px(getContext(), 10);
            params.setMargins(margin, margin, margin, margin);
            params.gravity = 0x11;
            LinearLayout llParent = new LinearLayout(getContext());
            llParent.setPadding(margin, margin, margin, margin);
            llParent.setLayoutParams(params);
            llParent.setOrientation(LinearLayout.VERTICAL);
            llParent.setBackgroundResource(R.drawable.bg_fcfcfc_stroke_c8);
            llParent.setGravity(Gravity.CENTER);


            ImageView imgLogo = new ImageView(getContext());
            // The logo is fixed at 30 by 36 dp whatever the size of the loaded image.
            imgLogo.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtil.dip2px(getContext(), 30), AndroidUtil.dip2px(getContext(), 36)));
            Glide.with(getContext()).load(vipInfo.logo).into(imgLogo);

            TextView tvName = new TextView(getContext());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(0, AndroidUtil.dip2px(getContext(), 5), 0, AndroidUtil.dip2px(getContext(), 5));

            tvName.setLayoutParams(params1);
            tvName.setText(vipInfo.name);
            tvName.setGravity(Gravity.CENTER);
            tvName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0D0D0D));
            // Size 16 in TextView's default unit, scaled pixels.
            tvName.setTextSize(16);


            llParent.addView(imgLogo);
            llParent.addView(tvName);

            llVipInfo.addView(llParent);
        }
    }

}
