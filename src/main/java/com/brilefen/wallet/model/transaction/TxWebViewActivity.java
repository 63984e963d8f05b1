/*
 * Opens a URL in an in-app WebView with JavaScript and DOM storage enabled. A progress view shows
 * while each page loads, and each page title the WebView reports is copied into the top bar. Back
 * first walks the web history before it leaves the screen, and the WebView is destroyed together
 * with the activity.
 */
package com.brilefen.wallet.model.transaction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilefen.wallet.base.BaseActivity;
import com.selmedex.qpocket.R;

/**
 * A plain in-app browser for news, coin sites and transaction pages; the page title becomes the
 * screen title.
 */
public class TxWebViewActivity extends BaseActivity {
    public WebView webView;
    public View progressView;

    public static void start(Activity activity, String url) {
        // An empty or null URL starts nothing, so the screen never opens without a page.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, TxWebViewActivity.class);
        intent.putExtra("key_url", url);
        activity.startActivity(intent);
    }

    @Override
    public int getTitleRes() {
        // Zero means no fixed title, so initData skips setting one and the page title fills the
        // top bar.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tx_web_view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (topBar != null && getTitleRes() != 0) {
            topBar.setTitle(getTitleRes());
        }
        progressView = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The progress view shows on every page start and hides on every finish, including pages
        // reached through links.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are ignored, so the previous title stays.
                if (topBar != null && !TextUtils.isEmpty(title)) {
                    topBar.setTitle(title);
                }
            }
        });
        webView.loadUrl(getUrl());
    }

    public String getUrl() {
        return getIntent().getStringExtra("key_url");
    }

    @Override
    public void onBackPressed() {
        // While the WebView has history, back moves one page back in it instead of closing the
        // screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Destroyed before super.onDestroy. The null check covers an activity that ends before
        // initData has assigned the view.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
