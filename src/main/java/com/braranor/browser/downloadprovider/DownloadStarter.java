/*
 * Starts browser downloads, either through a confirmation dialog or straight into the download
 * queue, and can hold a request back behind a storage permission prompt. On API 23 and above, when
 * PermissionsChecker.checkStoragePermission returns true, the request is not started: its
 * arguments are written as extras into the activity's own intent and the storage dialog is shown.
 * resumeDownload later reads the same keys back from a Bundle to continue. The stored isSkip flag
 * decides whether the resumed request goes back through startDownload or straight to
 * createDownloadTask, whose target folder depends on whether the current privacy space id is "0".
 */
package com.braranor.browser.downloadprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;
import com.braranor.browser.downloadprovider.ui.DownloadDialog;
import com.braranor.browser.downloadprovider.utils.FileNameGenerator;
import com.braranor.commontools.permisssion.PermissionsChecker;

public class DownloadStarter {

    public static void startDownload(Activity activity, final String url, final String userAgent, final String contentDisposition,
                                     final String mimetype, final long contentLength, String cookie, String referer) {
        // Below API 23 the first test is false, so the dialog is shown without asking the checker.
        // A request saved here carries an empty file name and tag and isSkip false, so resuming it
        // calls this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PermissionsChecker.checkStoragePermission(activity)) {
            saveDownloadRequest(activity, "", url, userAgent, contentDisposition, mimetype,
                    contentLength, cookie, referer, "", false);
        } else {
            showDownloadDialog(activity, url, userAgent, contentDisposition, mimetype, contentLength, cookie, referer);
        }
    }

    public static void startDownloadInDirectory(Activity activity, String fileName, String url, String userAgent,
                                                String contentDisposition, final String mimetype, long contentLength,
                                                String cookie, String referer, String tag) {
        // A request saved here keeps the caller's file name and tag with isSkip true, so resuming
        // it skips the dialog and enqueues directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PermissionsChecker.checkStoragePermission(activity)) {
            //6.0以上检查权限
            saveDownloadRequest(activity, fileName, url, userAgent, contentDisposition, mimetype,
                    contentLength, cookie, referer, tag, true);
        } else {
            // Privacy space id "0" selects the normal download path; any other id, for example
            // "3", selects the privacy download path. createDownloadTask stamps the same id on the
            // request.
            String downloadPath = "0".equals(DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId())
                    ? DownloadSettings.getInstance().getDownloadPath() : DownloadSettings.getInstance().getPrivacyDownloadPath();
            createDownloadTask(activity, downloadPath, url, contentDisposition,
                    fileName, mimetype, cookie, userAgent, referer, tag);
        }
    }

    /**
     * Stores every argument under fixed keys that resumeDownload reads back, so a key renamed here
     * must be renamed there too. The extras go onto the activity's launch intent; if getIntent
     * returns null nothing is stored, but the storage dialog is still shown.
     */
    private static void saveDownloadRequest(Activity activity, String fileName, final String url, final String userAgent, final String contentDisposition,
                                            final String mimetype, final long contentLength, String cookie, String referer, String tag, boolean isSkip) {
        if (activity != null) {
            Intent params = activity.getIntent();
            if (params != null) {
                final Bundle bundle = new Bundle();
                bundle.putString("fileName", fileName);
                bundle.putString("url", url);
                bundle.putString("userAgent", userAgent);
                bundle.putString("contentDisposition", contentDisposition);
                bundle.putString("mimetype", mimetype);
                bundle.putLong("contentLength", contentLength);
                bundle.putString("cookie", cookie);
                bundle.putBoolean("isSkip", isSkip);
                bundle.putString("referer", referer);
                bundle.putString("tag", tag);
                params.putExtras(bundle);
            }
            PermissionsChecker.showStorageDialog(activity, 1793);
        }
    }

    /**
     * Used below API 23 and whenever the checker returns false; no file name, tag or folder is
     * passed to the dialog.
     */
    public static void showDownloadDialog(Activity activity, final String url, final String userAgent, final String contentDisposition,
                                          final String mimetype, final long contentLength, String cookie, String referer) {
        DownloadDialog downloadDialog = new DownloadDialog(activity);
        downloadDialog.setDownloadInfo(url, contentDisposition, mimetype, contentLength, userAgent, cookie, referer);
        downloadDialog.showDialog();
    }

    public static void onNotificationClicked(Context context) {
    }

    public static void createDownloadTask(Activity activity, String path,
                                          String url, String contentDisposition,
                                          String fileName, String mimetype,
                                          String cookie, String userAgent,
                                          String referer, String tag) {
        // A null name is guessed from the URL, Content-Disposition and MIME type. An empty name is
        // not guessed but still becomes "nameUnknown", as does a guess that comes back empty.
        String newFileName = fileName;
        if (newFileName == null) {
            newFileName = FileNameGenerator.guessFileName(url, contentDisposition, mimetype);
        }
        if (TextUtils.isEmpty(newFileName)) {
            newFileName = "nameUnknown";
        }
        DownloadManager.Request requestBuilder
                = new DownloadManager.Request(url, newFileName, path);
        // The cookie sent is the one the WebView CookieManager holds for this URL when the request
        // is built.
        requestBuilder.setCookie(CookieManager.getInstance().getCookie(url));
        requestBuilder.setPrivacyId(DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId());
        requestBuilder.setFileType(DownloadManager.getInstance().getFileType(activity, newFileName));
        requestBuilder.setTag(tag);
        // User agent and referer are set only when non-empty, so null or "" leaves them unset on
        // the request.
        if (!TextUtils.isEmpty(userAgent)) {
            requestBuilder.setUserAgent(userAgent);
        }
        if (!TextUtils.isEmpty(referer)) {
            requestBuilder.setReferer(referer);
        }
        DownloadManager.getInstance().enqueue(activity, requestBuilder);
    }

    /**
     * Reads back the keys written by saveDownloadRequest and does nothing when the activity or
     * bundle is null. Absent keys give null strings, false for isSkip and 0 for contentLength, so
     * an empty bundle resumes as a plain startDownload with null arguments.
     */
    public static void resumeDownload(Activity activity, Bundle bundle) {
        if (activity != null && bundle != null) {
            final boolean isSkip = bundle.getBoolean("isSkip");
            final String fileName = bundle.getString("fileName");
            final String url = bundle.getString("url");
            final String userAgent = bundle.getString("userAgent");
            final String contentDisposition = bundle.getString("contentDisposition");
            final String mimetype = bundle.getString("mimetype");
            final long contentLength = bundle.getLong("contentLength");
            final String cookie = bundle.getString("cookie");
            final String referer = bundle.getString("referer");
            final String tag = bundle.getString("tag");
            if (!isSkip) {
                // This goes through the permission check again, so if the checker still returns
                // true the request is saved and the dialog shown once more.
                startDownload(activity, url, userAgent, contentDisposition, mimetype, contentLength, cookie, referer);
            } else {
                // Uses the same folder rule as startDownloadInDirectory, evaluated now, so a
                // privacy space switched since the request was saved changes the folder.
                String downloadPath = "0".equals(DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId())
                        ? DownloadSettings.getInstance().getDownloadPath() : DownloadSettings.getInstance().getPrivacyDownloadPath();
                DownloadStarter.createDownloadTask(activity
                        , downloadPath
                        , url
                        , contentDisposition
                        , fileName, mimetype, cookie, userAgent, referer, tag);
            }
        }
    }
}
