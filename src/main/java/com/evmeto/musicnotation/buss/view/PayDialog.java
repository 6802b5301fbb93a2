/*
 * Shows a cancelable dialog with an order's price. A tap on one of three payment images becomes a
 * type code passed to the listener.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.CreateOrderResultBean;

public class PayDialog extends Dialog {

	private OnPayTypeClickListener onPayTypeClickListener;
	private TextView tvPrice;

	public PayDialog(final Activity context,
			OnPayTypeClickListener onPayTypeClickListener) {
		super(context, R.style.alert_dialog);
		setContentView(R.layout.dialog_pay);
		this.onPayTypeClickListener = onPayTypeClickListener;
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		findViewById(R.id.btnClose).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing finishes the activity passed to the constructor as well as the
						// dialog.
						dismiss();
						context.finish();
					}
				});
		findViewById(R.id.imgWx).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each payment image dismisses the dialog before notifying the listener
						// with its code.
						dismiss();
						PayDialog.this.onPayTypeClickListener
								.onPayTypeClickListener(0);
					}
				});
		findViewById(R.id.imgAli).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						PayDialog.this.onPayTypeClickListener
								.onPayTypeClickListener(1);
					}
				});
		findViewById(R.id.imgLinqian).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						PayDialog.this.onPayTypeClickListener
								.onPayTypeClickListener(2);
					}
				});
	}

	public void show(CreateOrderResultBean.CreateOrderResult order) {
		// The price is set after show(), with "￥ " prefixed to pay_price as text; a pay_price of
		// 9.9 appears as "￥ 9.9".
		show();
		tvPrice.setText("￥ " + order.pay_price);
	}

	public interface OnPayTypeClickListener {
		/**
		 * @param type
		 *            0: imgWx, 1: imgAli, 2: imgLinqian
		 */
		public void onPayTypeClickListener(int type);
	}
}
