/*
 * Builds a dialog that lists membership benefit cards, two to a row. The constructor inflates the
 * layout and wires the close button to dismiss. show(VipInfoBean) first shows the dialog, then
 * builds one card per data entry and appends the cards into llVipInfo. Each card holds an icon, a
 * name and a short intro. The icon comes from a different URL depending on the current user's
 * member_status.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.model.VipInfoBean;
import com.tincent.android.utils.AndroidUtil;

public class VipInfoDialog extends Dialog{
    /**
     * Container that receives the horizontal rows of cards; it is looked up once in the
     * constructor.
     */
    private LinearLayout llVipInfo;

    public VipInfoDialog(Activity context) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_vip_info);
        llVipInfo = findViewById(R.id.llVipInfo);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VipInfoDialog.this.dismiss();
            }
        });
    }

    public void show(VipInfoBean vipInfoBean){
        show();
        LinearLayout line = null;
        // With 5 entries, rows are created at i=0, 2 and 4, giving three rows of 2, 2 and 1 cards.
        for (int i = 0; i < vipInfoBean.data.size(); i++) {
            VipInfoBean.VipInfo vipInfo = vipInfoBean.data.get(i);
            // two cards per row
            if(i%2==0){
                // Because i starts at 0, a row always exists before the first card is added, so
                // line is never null where it is used below.
                line = new LinearLayout(getContext());
                line.setOrientation(LinearLayout.HORIZONTAL);
                llVipInfo.addView(line);
            }
            // Card size is 225x154 dp, converted to pixels, with a 10 dp margin on every side.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(AndroidUtil.dip2px(getContext(),225),
                            AndroidUtil.dip2px(getContext(),154));
            int padding = AndroidUtil.dip2px(getContext(),10);
            layoutParams.setMargins(padding,padding,padding,padding);
            layoutParams.gravity = Gravity.CENTER;
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setPadding(padding,padding,padding,padding);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundResource(R.drawable.bg_fcfcfc_stroke_c8);
            linearLayout.setGravity(Gravity.CENTER);
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(AndroidUtil.dip2px(getContext(),36),AndroidUtil.dip2px(getContext(),36));
            iv.setLayoutParams(ivLp);
            // A member_status of 1 selects logo, and any other value selects logo_def. Glide fills
            // the ImageView once the image has loaded.
            if(AppManager.getInstance().getUserInfo().member_status==1){
                Glide.with(getContext()).load(vipInfo.logo).into(iv);
            }else{
                Glide.with(getContext()).load(vipInfo.logo_def).into(iv);
            }
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            int tvPading = AndroidUtil.dip2px(getContext(),5);
            tvLp.setMargins(0,tvPading,0,tvPading);
            tv.setLayoutParams(tvLp);
            tv.setText(vipInfo.name);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(ContextCompat.getColor(getContext(),R.color.color_0D0D0D));
            tv.setTextSize(16);
            TextView tvDes = new TextView(getContext());
            tvDes.setText(vipInfo.intro);
            tvDes.setTextColor(ContextCompat.getColor(getContext(),R.color.gray));
            tvDes.setTextSize(12);
            tvDes.setGravity(Gravity.CENTER);


            linearLayout.addView(iv);
            linearLayout.addView(tv);
            linearLayout.addView(tvDes);
            // Each card joins the row created most recently, which fills in pairs.
            line.addView(linearLayout);
        }
    }
}
