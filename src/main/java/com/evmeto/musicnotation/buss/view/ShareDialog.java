/*
 * Shows a cancelable share dialog with two image buttons. Each button dismisses the dialog and
 * passes the stored title, content, url and bitmap to WxApiUtils.shareWeb, and the two calls
 * differ only in their final argument, 0 or 1. Callers should open it through show(String, String,
 * String, Bitmap) so the four fields are filled before a button can be tapped.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.wxapi.WxApiUtils;

public class ShareDialog extends Dialog {

    private String title;
    private String content;
    private String url;
    private Bitmap bitmap;

    public ShareDialog(final Activity context) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_share);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.imgWx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                WxApiUtils.shareWeb(context, title, content, url, bitmap,0);
            }
        });
        findViewById(R.id.imgWxQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                WxApiUtils.shareWeb(context, title, content, url, bitmap,1);
            }
        });
    }

    /**
     * The fields are assigned just after show(). The click handlers read them only when tapped, so
     * by then they already hold these values.
     */
    public void show(String mTitle, String mContent, String mUrl,Bitmap bitmap) {
        show();
        this.title = mTitle;
        this.content = mContent;
        this.url = mUrl;
        this.bitmap = bitmap;
    }

    public interface OnOkClickListener {

        void onOkClickListener();
    }
}
