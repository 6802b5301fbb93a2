/*
 * Shows a courseware score, taken from the "kejian" intent extra, as images stacked in a WebView,
 * and lets the user save the whole page to the gallery or print it. Both actions work only after
 * onPageFinished has set isLoadFinish. They then show a loading dialog and, 200 ms later, draw the
 * full WebView content into a bitmap with captureWebView. Whole-document drawing is enabled before
 * the layout is inflated, so the capture covers content beyond the visible area.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.print.PrintHelper;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXBmpUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

import java.util.ArrayList;

public class SavwKejianActivity extends BaseActivity {

    private WebView webview;
    /**
     * Stays false until the page has finished loading; both the save and print buttons check it
     * first.
     */
    private boolean isLoadFinish = false;
    @Override
    protected View inflateContentView() {
        // enableSlowWholeDocumentDraw only takes effect if called before any WebView is created,
        // so it must come before inflating the layout; it exists from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        return LayoutInflater.from(this).inflate(R.layout.activity_save_kejian, null);
    }

    @Override
    protected void initView() {
        // The title bar is padded down by the status bar height so it sits below the status bar.
        findViewById(R.id.llTitleBar).setPadding(0, ImmersionBar.getStatusBarHeight(this),0,0);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSavePic).setOnClickListener(this);
        findViewById(R.id.btnDayin).setOnClickListener(this);

        webview = (WebView) findViewById(R.id.webview);
        KejianListBean.Kejian kejian = (KejianListBean.Kejian) this.getIntent().getSerializableExtra("kejian");
        // kejian.score is the list of sections whose images make up the score.
        loadHtml(kejian.score);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoadFinish = true;
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String url, Object response) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent response) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent response) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack){
            finish();
        }else if (v.getId() == R.id.btnSavePic){

            if (isLoadFinish) {
                LoadDialogMgr.instance().showDialog();
                // Posting the capture 200 ms later lets the dialog appear first, because the
                // drawing and saving then run on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = captureWebView();
                        TXBmpUtil.saveImageToGallery(SavwKejianActivity.this, bitmap);
                        TXToastUtil.getInstatnce().showMessage("保存成功,可在相册中查看");
                        LoadDialogMgr.instance().closeDialog();
                    }
                }, 200);
            }else {
                TXToastUtil.getInstatnce().showMessage("谱子还未加载完成，请稍后再试");
            }
        } else if (v.getId() == R.id.btnDayin){
            if (isLoadFinish) {
                LoadDialogMgr.instance().showDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = captureWebView();
                        // SCALE_MODE_FIT scales the whole bitmap to fit inside the printable page,
                        // so a tall score shrinks instead of being cropped.
                        PrintHelper printHelper = new PrintHelper(SavwKejianActivity.this);
                        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        printHelper.printBitmap("wo feng gu pu", bitmap);        //打印网页截图，"wo feng gu pu"为打印作业名称

                        LoadDialogMgr.instance().closeDialog();
                    }
                }, 200);
            }else {
                TXToastUtil.getInstatnce().showMessage("谱子还未加载完成，请稍后再试");
            }
        }
    }

    @Override
    protected void initData() {
    }

    // 将整个网页内容（按缩放后的高度）绘制到位图
    private Bitmap captureWebView() {
        // Content height is in unscaled units, so it is multiplied by the current scale, and the
        // +0.5 rounds to the nearest pixel. For example, a scale of 2.0 with content height 1500
        // gives a 3000 px tall bitmap. RGB_565 uses 2 bytes per pixel, so 1080 x 3000 needs about
        // 6.5 MB.
        float scale = webview.getScale();
        Bitmap bitmap = Bitmap.createBitmap(webview.getWidth(), (int) (webview.getContentHeight() * scale + 0.5), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Drawing onto the canvas renders the full document height because whole-document drawing
        // was enabled before the WebView existed.
        webview.draw(canvas);
        return bitmap;
    }


    /**
     * Each section's score_pic becomes one full-width image, with height following its aspect
     * ratio, in list order. An empty list gives a page with no images. The HTML is loaded with a
     * null base URL.
     */
    private void loadHtml(ArrayList<SucaiListBean.Sucai> data){
        String scoreHtml = "";
        for (SucaiListBean.Sucai section:data){
            scoreHtml += "<div><img  style=\"width:100%;height:auto\" src=\""+section.score_pic+"\"/></div>";
        }
        String html = "<html><header></header>" + scoreHtml + "</body></html>";
        webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

}
