/*
 * Plays the video named by the "url" intent extra, full-screen in a CusJzvdStd player, as soon as
 * the screen is built. The activity closes itself when playback ends, when the close button is
 * tapped or on back. Each of these exits first calls JzvdStd.releaseAllVideos so playback is
 * stopped before the activity goes away.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.jzvd.JzvdStd;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.view.CusJzvdStd;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXSysInfoUtils;

public class VideoActivity extends BaseActivity {
    private CusJzvdStd videoplayer;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.dialog_video, null);
    }
    @Override
    public void onBackPressed() {
        // Playback is released before the default back handling finishes the activity.
        cn.jzvd.JzvdStd.releaseAllVideos();
        super.onBackPressed();
    }

    @Override
    protected void initView() {
        videoplayer = (CusJzvdStd) findViewById(R.id.video_view);
        // These are static fields, so setting both orientations to landscape affects every JzvdStd
        // player used afterwards in the process.
        JzvdStd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        JzvdStd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.llRootView);
        // The root is sized to the display's pixel width and height so the player fills the
        // screen.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(TXSysInfoUtils.getDisplayMetrics(this).widthPixels, TXSysInfoUtils.getDisplayMetrics(this).heightPixels));
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JzvdStd.releaseAllVideos();
                videoplayer.onCompletion();
                finish();
            }
        });
        // setUp must come before startVideo. The title passed is empty.
        videoplayer.setUp(getIntent().getStringExtra("url"), "", 1);
        videoplayer.startVideo();
        videoplayer.setOnCompletionListener(new CusJzvdStd.OnCompletionListener() {
            @Override
            public void onCompletion() {
                JzvdStd.releaseAllVideos();
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseSuccess(String tag, Object result) {

    }
}
