/*
 * Hosts a web page in a WebView that is built in code. The page comes from the "h5_url" extra, or
 * from a built-in address when the extra is absent. The WebViewClient sends payment-scheme URLs to
 * other apps and reloads https links with a Referer header, while the WebChromeClient drives the
 * progress bar and serves the page's file uploads. Uploads use two callback fields, each paired
 * with its own request code: mValueCallback with CHOOSE and mValueCallback2 with CHOOSE_ANDROID_5.
 * onActivityResult routes each result to the matching callback. Back walks the page history,
 * except on the two exit pages checked in isNeedExitActivity.
 */
package com.obrivia.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.obrivia.mobile.R;

import java.util.HashMap;

/**
 * 游戏中心   H5 webview
 */
public class GameWebActivity extends AppCompatActivity {
    /**
     * The request codes tell onActivityResult which callback is waiting: the single-URI one from
     * the openFileChooser overloads or the URI-array one from onShowFileChooser.
     */
    private final int CHOOSE = 100;
    private final int CHOOSE_ANDROID_5 = 200;
    private WebView mWebView;
    //上传文件
    private ValueCallback<Uri> mValueCallback;
    //Android 5.0以上上传文件
    private ValueCallback<Uri[]> mValueCallback2;
    private ProgressBar mProgressBar;


    public static void forward(Context context, String h5_url) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_web);
        String h5_url = getIntent().getStringExtra("h5_url");
        if (h5_url == null){
            h5_url="http://www.shandw.com/auth/?channel=CHANNEL_ID_PLACEHOLDER&openid=1000000001&nick=测试用户&avatar=http%3A%2F%2Fthirdqq.qlogo.cn%2Fg%3Fb%3Doidb%26k%3DAbCdEfGhIjKlMnOp%26s%3D40%26t%3D1483289657&sex=0&phone=10000000000&time=1610698379&sign=SIGN_PLACEHOLDER";
        }

        Log.e("h5url",h5_url);
        LinearLayout mLayout = findViewById(R.id.rootView);
        mProgressBar = findViewById(R.id.progressbar);
        // The WebView is created in code and added to rootView with match-parent size; onDestroy
        // detaches it from that parent before destroying it.
        this.mWebView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setAllowFileAccess(true);
        // File access is on, but pages loaded from file URLs may not read other files or other
        // origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        mLayout.addView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment-scheme URLs go to the system as ACTION_VIEW so an installed app can
                // handle them. Returning true stops the WebView from trying to load them itself.
                if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipay")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Each https navigation is reloaded with a Referer header, and returning true
                // cancels the original load so the page is not fetched twice. The prefix test is
                // case-sensitive, and plain http URLs fall through.
                if (url.startsWith("https")) {
                    HashMap<String,String>headers = new HashMap<>();
                    headers.put("Referer","http://www.shandw.com");
                    mWebView.loadUrl(url,headers);
                    return true;
                }
                // Any other URL gets the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; nothing in this class makes it visible again for later
                // page loads.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                }
            }

            //-- 以下3个方法用于网页上传文件
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // The three overloads are not overrides: the WebView calls them by signature. Each
                // one passes its callback to openImageChooserActivity and ignores acceptType and
                // capture, so the picker is always for images.
                openImageChooserActivity(valueCallback);
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                openImageChooserActivity(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openImageChooserActivity(valueCallback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is kept until onActivityResult answers it. createIntent builds the
                // picker from the page's own file-input settings.
                mValueCallback2 = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                startActivityForResult(intent, CHOOSE_ANDROID_5);
                return true;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWebView.loadUrl(h5_url);
    }

    //-- 打开文件选择
    private void openImageChooserActivity(ValueCallback<Uri> uploadMsg) {
        mValueCallback = uploadMsg;
        Intent i = new Intent();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            i.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            i.setAction(Intent.ACTION_PICK);
            i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        i.setType("image/*");

        startActivityForResult(Intent.createChooser(i, "文件选择"), CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for any other request code are ignored here.
        switch (requestCode) {
            case CHOOSE:
                processResult(resultCode, intent);
                break;

            case CHOOSE_ANDROID_5:
                processResultAndroid5(resultCode, intent);
                break;
        }
    }

    private void processResult(int resultCode, Intent intent) {
        // Whether a file was picked or the chooser was cancelled, the callback gets exactly one
        // value, which is null on cancel, and is then cleared so it cannot be answered twice.
        if (mValueCallback == null) return;

        Uri result = null;
        if (resultCode == RESULT_OK && intent != null) {
            result = intent.getData();
            mValueCallback.onReceiveValue(result);
        } else {
            mValueCallback.onReceiveValue(result);
        }

        mValueCallback = null;
    }

    private void processResultAndroid5(int resultCode, Intent intent) {
        if (mValueCallback2 == null) return;
        if (resultCode == RESULT_OK && intent != null) {
            // parseResult turns the returned intent into the URI array that the page's file input
            // expects.
            mValueCallback2.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
        } else {
            mValueCallback2.onReceiveValue(null);
        }

        mValueCallback2 = null;
    }

    protected boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    @Override
    public void onBackPressed() {
        // On an exit page, back closes the activity even when the WebView has history to go back
        // to.
        if (isNeedExitActivity()) {
            finish();
        } else {
            if (canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }

    private boolean isNeedExitActivity() {
        String url = "";
        if (mWebView != null) {
            url = mWebView.getUrl();
        }
        // getUrl can return null; TextUtils.isEmpty treats null and "" alike, so either one means
        // the page is not an exit page.
        if (!TextUtils.isEmpty(url)
                && (url.contains("g=Appapi&m=Auth&a=success") || url.contains("g=Appapi&m=Family&a=home"))) {
            return true;
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy so it is no longer attached to the
        // view tree when it is torn down.
        if (mWebView != null) {
            final ViewParent mWebViewParent = mWebView.getParent();
            if (mWebViewParent != null) {
                ((ViewGroup) mWebViewParent).removeView(mWebView);
            }
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
