/*
 * Shows the second payment step. The dialog has a payment-method icon, a title and a scannable
 * code image that Glide loads from the order result. Callers build the dialog once, then call show
 * with an order result and a pay type, which picks the labels and the scan URL. A tap on the pay
 * row calls the listener. The close button or a touch outside dismisses the dialog.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.CreatePayOrderResultBean;

public class PayStep2Dialog extends Dialog {

    private ImageView imgCode;
    private TextView tvTitle;
    private ImageView imgPay;

    /**
     * Called each time the pay row is tapped. The dialog stays open, so the caller decides whether
     * to dismiss it.
     */
    public interface OnPayTypeClickListener {
        public void onPayClickListener();
    }

    private OnPayTypeClickListener onPayTypeClickListener;

    public PayStep2Dialog(Activity context, OnPayTypeClickListener onPayTypeClickListener) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_pay_step2);
        this.onPayTypeClickListener = onPayTypeClickListener;
        imgCode = (ImageView) this.findViewById(R.id.imgCode);
        imgPay = (ImageView) this.findViewById(R.id.imgPay);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        findViewById(R.id.llPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPayTypeClickListener.onPayClickListener();
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Shows the dialog first and then fills it. payType 0 selects the WeChat labels and URL, 1
     * selects Alipay, and any other value leaves the views as last set. info and info.payParam
     * must be non-null for either branch.
     */
    public void show(CreatePayOrderResultBean.CreatePayOrderResult info, int payType) {
        super.show();

        if (payType == 0) {
            tvTitle.setText("微信支付");
            imgPay.setImageResource(R.mipmap.share_ico_wechat0);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(4));
            options.placeholder(R.mipmap.default_img_user_fang);
            Glide.with(getContext()).load(info.payParam.wechat_scan).into(imgCode);
        } else if (payType == 1) {
            imgPay.setImageResource(R.mipmap.alipay);
            tvTitle.setText("支付宝支付");
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(4));
            options.placeholder(R.mipmap.default_img_user_fang);
            // The rounded-corner and placeholder options are applied to this load, so the
            // placeholder shows until the scan code arrives.
            Glide.with(getContext()).load(info.payParam.alipay_scan).apply(options).into(imgCode);
        }
    }
}
