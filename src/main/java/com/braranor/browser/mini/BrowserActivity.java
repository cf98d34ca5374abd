/*
 * Builds its WebView in code, not from a layout, and sets up the client and download listener
 * before any URL loads, so the first page is recorded too. A storage-permission answer with
 * request code 1793 passes the intent's extras to DownloadStarter.resumeDownload.
 */
package com.braranor.browser.mini;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braranor.bookmark.data.BookmarkStore;
import com.braranor.browser.downloadprovider.DownloadStarter;
import com.braranor.commontools.permisssion.PermissionsChecker;

/**
 * The browser screen: a WebView that loads the URL in the intent's data, records each page it
 * finishes in history and hands its downloads to DownloadStarter.
 */
public class BrowserActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on each finished load, so a reload adds another entry; the title is read at
                // finish time, and the time is wall-clock milliseconds.
                BookmarkStore.getInstance().addHistory(view.getTitle(), url, System.currentTimeMillis());
            }
        });
        // Passes on the cookies the WebView holds for the download URL and the URL of the page
        // showing at that moment.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                DownloadStarter.startDownload(this, url, userAgent, contentDisposition, mimetype, contentLength,
                        CookieManager.getInstance().getCookie(url), mWebView.getUrl()));
        setContentView(mWebView);
        Uri data = getIntent().getData();
        // With no data in the intent nothing is loaded, and the WebView stays blank.
        if (data != null) {
            mWebView.loadUrl(data.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored. A cancelled dialog gives an empty result, which
        // hasAllPermissionsGranted rejects, so nothing resumes.
        if (requestCode == 1793 && PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
            DownloadStarter.resumeDownload(this, getIntent().getExtras());
        }
    }
}
