/*
 * Builds a fixed instrument list in a dialog that only its cancel button closes. The constructor
 * inflates seventeen rows from the item layout into llMusical and gives each one a mipmap image.
 * Only the first two rows also get a name and a status with paired or unpaired styling; the rest
 * show just an image. Nothing here reads device state, so the list is the same every time the
 * dialog opens.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmeto.musicnotation.R;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class MusicalMatchDialog extends Dialog {


    public MusicalMatchDialog(Activity context) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_match_musical);
        // Left padding equals the action bar height reported by ImmersionBar; the other sides get
        // none.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(context),0,0,0);
        // The back key and outside touches are both ignored, leaving btnCancel as the only way to
        // close.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        final LinearLayout llMusical = (LinearLayout) findViewById(R.id.llMusical);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Row i shows musical_(i+1), so i=0 gets musical_1 and i=16 gets musical_17. Raising the
        // count past 17 would add rows whose image stays at the layout default, since no branch
        // matches them.
        for (int i = 0; i < 17; i++) {
            // Inflated with no parent, so the layout params set below decide the row's width and
            // margins.
            View view = LayoutInflater.from(context).inflate(R.layout.view_matck_musical_item, null);
            ImageView imgItem = (ImageView) view.findViewById(R.id.imgItem);
            TextView tvName = (TextView)view.findViewById(R.id.tvName);
            TextView tvStatus = (TextView)view.findViewById(R.id.tvStatus);

            // Only rows 0 and 1 set text: row 0 uses the green paired style and row 1 the gray
            // unpaired style.
            if (i==0){
                imgItem.setImageResource(R.mipmap.musical_1);
                tvName.setText("牛玲");
                tvStatus.setText("已配对");
                tvStatus.setBackgroundResource(R.drawable.bg_10d577_stroke_c41);
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.color_10D577));
            }else if (i==1){
                imgItem.setImageResource(R.mipmap.musical_2);
                tvName.setText("军鼓");
                tvStatus.setText("未配对");
                tvStatus.setBackgroundResource(R.drawable.bg_gray_stroke_c41);
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.color_333333));
            }else if (i==2){
                imgItem.setImageResource(R.mipmap.musical_3);
            }else if (i==3){
                imgItem.setImageResource(R.mipmap.musical_4);
            }else if (i==4){
                imgItem.setImageResource(R.mipmap.musical_5);
            }else if (i==5){
                imgItem.setImageResource(R.mipmap.musical_6);
            }else if (i==6){
                imgItem.setImageResource(R.mipmap.musical_7);
            }else if (i==7){
                imgItem.setImageResource(R.mipmap.musical_8);
            }else if (i==8){
                imgItem.setImageResource(R.mipmap.musical_9);
            }else if (i==9){
                imgItem.setImageResource(R.mipmap.musical_10);
            }else if (i==10){
                imgItem.setImageResource(R.mipmap.musical_11);
            }else if (i==11){
                imgItem.setImageResource(R.mipmap.musical_12);
            }else if (i==12){
                imgItem.setImageResource(R.mipmap.musical_13);
            }else if (i==13){
                imgItem.setImageResource(R.mipmap.musical_14);
            }else if (i==14){
                imgItem.setImageResource(R.mipmap.musical_15);
            }else if (i==15){
                imgItem.setImageResource(R.mipmap.musical_16);
            }else if (i==16){
                imgItem.setImageResource(R.mipmap.musical_17);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 10 pixel top margin separates the rows; the value is raw pixels, not converted
            // from dp.
            params.setMargins(0, 10, 0, 0);
            llMusical.addView(view, params);
        }
    }

}
