/*
 * Full-screen modal dialog that hosts a CusJzvdStd player. show(url) shows the dialog, sets up and
 * starts playback, then registers a completion listener that dismisses the dialog and releases all
 * players. The close button does the same and also calls the player's onCompletion. getVideoplayer
 * hands the player to callers.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.jzvd.JzvdStd;

import com.evmeto.musicnotation.R;
import com.tincent.android.utils.TXSysInfoUtils;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class VideoDialog extends Dialog {
    private CusJzvdStd videoplayer;


    public VideoDialog(Activity activity) {
        super(activity, R.style.alert_dialog);
        setContentView(R.layout.dialog_video);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        videoplayer =  findViewById(R.id.video_view);
        RelativeLayout rootLayout = findViewById(R.id.llRootView);
        // The root is sized to the display's full pixel width and height, as reported by
        // TXSysInfoUtils.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(TXSysInfoUtils.getDisplayMetrics(activity).widthPixels, TXSysInfoUtils.getDisplayMetrics(activity).heightPixels);
        // Bottom padding is the status bar height in pixels.
        rootLayout.setPadding(0,0,0, ImmersionBar.getStatusBarHeight(activity));
        rootLayout.setLayoutParams(params);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                JzvdStd.releaseAllVideos();
                // releaseAllVideos runs first, then onCompletion is called on this player.
                videoplayer.onCompletion();
            }
        });
    }

    public CusJzvdStd getVideoplayer() {
        return videoplayer;
    }

    public void show(String url) {
        show();
        videoplayer.setUp(url
                , "", 1);
        videoplayer.startVideo();
        // The listener is registered after startVideo, and again on each show call.
        videoplayer.setOnCompletionListener(new CusJzvdStd.OnCompletionListener() {
            @Override
            public void onCompletion() {
                dismiss();
                JzvdStd.releaseAllVideos();
            }
        });
    }
}
