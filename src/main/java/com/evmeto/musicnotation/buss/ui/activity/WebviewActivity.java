/*
 * Shows one web page behind a title bar and closes on the back button. The content comes only from
 * the launching intent, read when data is initialised. The page's own title fills the bar whenever
 * nothing has set it yet. The screen sends no request through the app's network layer, so every
 * response callback is empty.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.model.HomePageDataBean;
import com.tincent.android.event.TXNetworkEvent;

/**
 * Shows a web page under a title bar with a back button. The page is the "webUrl" extra, or the
 * news item passed as "news": its link when it has one, otherwise its HTML content.
 */
public class WebviewActivity extends BaseActivity {

    private WebView webView;
    private TextView tvTitle;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_webview, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        webView = (WebView) findViewById(R.id.webView);
        // Scripts and DOM storage are both enabled so that pages depending on them can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this screen instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A news item keeps its own title.
                if (TextUtils.isEmpty(tvTitle.getText())) {
                    tvTitle.setText(title);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // A news item takes precedence: when "news" is present, any "webUrl" extra is ignored.
        HomePageDataBean.Recommended news = (HomePageDataBean.Recommended) getIntent().getSerializableExtra("news");
        if (news != null) {
            tvTitle.setText(news.title);
            if (!TextUtils.isEmpty(news.link)) {
                webView.loadUrl(news.link);
            } else {
                // With a null base URL the HTML is loaded as is, so relative links or images
                // inside news.content have no site to resolve against.
                webView.loadDataWithBaseURL(null, news.content, "text/html", "utf-8", null);
            }
        } else {
            String webUrl = getIntent().getStringExtra("webUrl");
            // With neither extra, or with an empty webUrl, nothing is loaded and the page stays
            // blank.
            if (!TextUtils.isEmpty(webUrl)) {
                webView.loadUrl(webUrl);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * No request is made from this screen, so there is nothing to handle.
     */
    @Override
    public void onResponseSuccess(String url, Object response) {
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
    }
}
