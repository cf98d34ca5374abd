package com.braranor.browser.mini;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The browser screen: a WebView that loads the URL in the intent's data.
 */
public class BrowserActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        Uri data = getIntent().getData();
        if (data != null) {
            mWebView.loadUrl(data.toString());
        }
    }
}
