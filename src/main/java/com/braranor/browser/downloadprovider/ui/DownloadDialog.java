/*
 * Confirms a web download before it starts. setDownloadInfo must come first and stores the
 * request's URL, headers and length; showDialog guesses a file name and shows it with the size. On
 * confirm it picks the folder for the current privacy space and hands everything to
 * DownloadStarter.
 */
package com.braranor.browser.downloadprovider.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.format.Formatter;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadStarter;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;
import com.braranor.browser.downloadprovider.utils.FileNameGenerator;

/**
 * Asks before a web download starts: the file name, and its size when known.
 */
public class DownloadDialog {
    private final Activity mActivity;
    private String mUrl;
    private String mContentDisposition;
    private String mMimetype;
    /**
     * The size from the request; zero or less means it is unknown.
     */
    private long mContentLength;
    private String mUserAgent;
    private String mCookie;
    private String mReferer;

    public DownloadDialog(Activity activity) {
        mActivity = activity;
    }

    public void setDownloadInfo(String url, String contentDisposition, String mimetype, long contentLength,
                                String userAgent, String cookie, String referer) {
        mUrl = url;
        mContentDisposition = contentDisposition;
        mMimetype = mimetype;
        mContentLength = contentLength;
        mUserAgent = userAgent;
        mCookie = cookie;
        mReferer = referer;
    }

    public void showDialog() {
        // Guessed once, so the name the dialog shows is the one the task receives.
        final String fileName = FileNameGenerator.guessFileName(mUrl, mContentDisposition, mMimetype);
        // A positive length adds a second line with the size formatted for the locale; a length of
        // 0 or -1 shows the name alone.
        String message = mContentLength > 0
                ? fileName + "\n" + Formatter.formatFileSize(mActivity, mContentLength) : fileName;
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.download_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm_notice, (dialog, which) -> {
                    // Privacy space id "0" saves to the app's download folder; any other id saves
                    // to the private privacy_download folder. The id is read when the user
                    // confirms, not when the dialog opens.
                    String path = "0".equals(DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId())
                            ? DownloadSettings.getInstance().getDownloadPath()
                            : DownloadSettings.getInstance().getPrivacyDownloadPath();
                    DownloadStarter.createDownloadTask(mActivity, path, mUrl, mContentDisposition, fileName,
                            mMimetype, mCookie, mUserAgent, mReferer, "");
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
