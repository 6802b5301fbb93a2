/*
 * Shows the user's QR code image by itself in a square dialog, loaded through Universal Image
 * Loader from the qrcode URL in the user info. The side length is half the screen height, worked
 * out once when the dialog is built.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tincent.android.utils.TXSysInfoUtils;

public class QrcodeDialog extends Dialog{
    private ImageView imageView;
    /**
     * Default side length in pixels, replaced in the constructor. For example, a screen 1920
     * pixels tall gives 960.
     */
    private int width = 1000;

    public QrcodeDialog(Activity context) {
        super(context, R.style.alert_dialog);
        imageView = new ImageView(context);
        width = TXSysInfoUtils.getDisplayMetrics(context).heightPixels / 2;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(imageView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Square layout params are set on every show. The image is cached in memory and on disk,
     * decoded as RGB_565 and subsampled by whole-number factors to keep memory low. userInfo must
     * be non-null.
     */
    public void show(UserInfoBean.UserInfo userInfo) {
        super.show();
        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, width));
        ImageLoader.getInstance().displayImage(userInfo.qrcode, imageView, new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer())
                .build());
    }
}
