/*
 * Shows one web page in a WebView with a title bar and a progress bar. initUI finds the views and
 * installs the WebView clients, and loadData uses those views to show the "h5_title" and "h5_url"
 * extras. Links with a non-http scheme are handed to another app. The back key walks the page
 * history before leaving, and the WebView is destroyed with the activity.
 */
package com.obrivia.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;

/**
 * Shows the page of the "h5_url" extra, titled with "h5_title".
 */
public class WebActivity extends BaseActivity {
    private TextView tv_title;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_acts_web;
    }

    @Override
    protected void initUI() {
        tv_title = findViewById(R.id.acts_web_title);
        progressBar = findViewById(R.id.acts_web_progress);
        webView = findViewById(R.id.acts_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL beginning with "http", https included, stays in this WebView by
                // returning false.
                if (url.startsWith("http")) {
                    return false;
                }
                // Links to apps (for example the chat app of the customer service) go to the app that handles them.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides only at 100, and a later load that reports less shows it again.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void loadData() {
        String title = getIntent().getStringExtra("h5_title");
        // A missing extra leaves the layout's title text in place; a missing URL leaves the page
        // blank.
        if (title != null) {
            setTitle(title);
            tv_title.setText(title);
        }
        String url = getIntent().getStringExtra("h5_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
