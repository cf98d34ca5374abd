/*
 * Receives system DownloadManager broadcasts. A notification click is forwarded to
 * DownloadStarter.onNotificationClicked. For a completed download, the id is resolved to a file
 * path, and a path ending in ".apk" is passed to DownloadFileUtils.installApk.
 */
package com.braranor.browser.downloadprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.braranor.browser.downloadprovider.utils.DownloadFileUtils;

public class SystemDownloadManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            DownloadStarter.onNotificationClicked(context);
        } else if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // An absent id reads as -1, for which the lookup below finds no file and returns a
            // null URI.
            long id = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            handleDownloadComplete(context, id);
        }
    }

    private void handleDownloadComplete(Context context, long id) {
        // Any exception, including one from a null manager or a failed path lookup, is only
        // printed so the receiver does not crash.
        try {
            android.app.DownloadManager manager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = manager.getUriForDownloadedFile(id);
            if (uri != null) {
                String filePath = DownloadFileUtils.getFilePath(context, uri);
                // The suffix test is case-sensitive: "app.apk" is installed, "APP.APK" is not.
                if (!TextUtils.isEmpty(filePath) && filePath.endsWith(".apk")) {
                    DownloadFileUtils.installApk(context, filePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
