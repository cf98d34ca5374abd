/*
 * Handles download broadcasts, dispatching on the intent's action string: notification actions
 * (retry, pause, resume, hide, clear, open) plus connectivity changes. Actions that carry a
 * download id read it from the download_id extra and do nothing when it is missing, since the
 * default -1 fails the id >= 0 check. Notification state lives both in the system notification and
 * in the row's is_notification_shown flag and the manager's notifier, and the helpers below update
 * these together. On a connectivity change or the reconnect action, rows waiting for or cut off
 * from the network are set back to pending and the download service is started.
 */
package com.braranor.browser.downloadprovider.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.orhanobut.logger.Logger;
import com.braranor.browser.downloadprovider.DownloadActivity;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.DownloadService;
import com.braranor.browser.downloadprovider.DownloadStatusUtils;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.dao.EDownloadInfoDao;
import com.braranor.browser.downloadprovider.util.FileOpenHelper;

import java.io.File;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        String action = intent.getAction();
        Logger.d("action received with " + action);
        if ("com.braranor.mini.download.action_retry".equals(action)) {
            // The lock is on this receiver object, so it only orders retries that reach the same
            // instance.
            synchronized (this) {
                int downloadId = intent.getIntExtra("download_id", -1);
                if (downloadId >= 0) {
                    DownloadManager.getInstance().retryDownload(context, downloadId);
                }
            }
        } else if ("com.braranor.mini.download.action_pause".equals(action)) {
            int downloadId = intent.getIntExtra("download_id", -1);
            if (downloadId >= 0) {
                DownloadManager.getInstance().pauseDownload(context, downloadId);
            }
        } else if ("com.braranor.mini.download.action_resume".equals(action)) {
            int downloadId = intent.getIntExtra("download_id", -1);
            if (downloadId >= 0) {
                // Network type 0 opens the download page instead of resuming directly. A null
                // network type skips this branch and resumes directly.
                Integer networkType = FileOpenHelper.getNetworkType(context);
                if (networkType != null && networkType == 0) {
                    DownloadActivity.startActivity(context, 0, downloadId);
                } else {
                    DownloadManager.getInstance().resumeDownload(context, downloadId);
                }
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Any non-null network type counts as connected; when it is null nothing is done.
            if (FileOpenHelper.getNetworkType(context) != null) {
                // Requeue downloads waiting for a network or cut off from it, and restart the service
                List<EDownloadInfo> list = DownloadManager.getInstance().getDownloadDao().queryBuilder()
                        .whereOr(EDownloadInfoDao.Properties.Current_status.eq(DownloadStatusUtils.STATUS_WAITING_NETWORK),
                                EDownloadInfoDao.Properties.Current_status.eq(DownloadStatusUtils.STATUS_NETWORK_LOST))
                        .build().list();
                // The service is started only when at least one row was requeued, so a
                // connectivity change with nothing waiting leaves it alone.
                if (list.size() > 0) {
                    for (EDownloadInfo info : list) {
                        info.setCurrent_status(DownloadStatusUtils.STATUS_PENDING);
                    }
                    // All status changes are written in one transaction before the service is
                    // started, so the rows are already pending in the store when it starts.
                    DownloadManager.getInstance().getDownloadDao().updateInTx(list);
                    Intent serviceIntent = new Intent(context, DownloadService.class);
                    // From Android O on, a background start must use startForegroundService, and
                    // the service then has to call startForeground promptly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                }
            }
        } else if ("com.braranor.mini.download.action_hide".equals(action)) {
            int downloadId = intent.getIntExtra("download_id", -1);
            if (downloadId >= 0) {
                // Hide dismisses the notification, then opens the download list page with no
                // particular download selected.
                cancelNotification(context, downloadId);
                openDownloadPage(context);
            }
        } else if ("com.braranor.mini.download.action_clear_notify".equals(action)) {
            int downloadId = intent.getIntExtra("download_id", -1);
            if (downloadId >= 0) {
                // Clear updates the stored flag and the notifier but does not cancel the system
                // notification.
                clearNotification(downloadId);
            }
        } else if ("com.braranor.mini.download.action_open".equals(action)) {
            int downloadId = intent.getIntExtra("download_id", -1);
            if (downloadId >= 0) {
                cancelNotification(context, downloadId);
                openFileOrRetry(context, downloadId);
            }
        } else if ("com.braranor.mini.download.action_reconnect".equals(action)) {
            // The reconnect action repeats the connectivity handling only on Android N and later;
            // below N it is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (FileOpenHelper.getNetworkType(context) != null) {
                    List<EDownloadInfo> list = DownloadManager.getInstance().getDownloadDao().queryBuilder()
                            .whereOr(EDownloadInfoDao.Properties.Current_status.eq(DownloadStatusUtils.STATUS_WAITING_NETWORK),
                                    EDownloadInfoDao.Properties.Current_status.eq(DownloadStatusUtils.STATUS_NETWORK_LOST))
                            .build().list();
                    if (list.size() > 0) {
                        for (EDownloadInfo info : list) {
                            info.setCurrent_status(DownloadStatusUtils.STATUS_PENDING);
                        }
                        DownloadManager.getInstance().getDownloadDao().updateInTx(list);
                        Intent serviceIntent = new Intent(context, DownloadService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(serviceIntent);
                        } else {
                            context.startService(serviceIntent);
                        }
                    }
                }
            }
        }
    }

    private void openDownloadPage(final Context context) {
        // Passes -1 as the download id, the same value the extra defaults to when no id is set.
        DownloadActivity.startActivity(context, 0, -1);
    }

    private EDownloadInfo loadInfo(final long id) {
        return DownloadManager.getInstance().getDownloadDao().load(id);
    }

    private void cancelNotification(Context context, int id) {
        // Cancels by the download id, so this removes only a notification that was posted under
        // that same id.
        FileOpenHelper.getNotificationManager(context).cancel(id);
        clearNotification(id);
    }

    private void clearNotification(final int id) {
        // The int id widens to long for the DAO lookup; a missing row is skipped, but the notifier
        // entry is removed anyway.
        EDownloadInfo info = loadInfo(id);
        if (info != null) {
            info.setIs_notification_shown(false);
            DownloadManager.getInstance().getDownloadDao().update(info);
        }
        DownloadManager.getInstance().getDownloadNotifier().removeNotification(id);
    }

    private void openFileOrRetry(final Context context, final int id) {
        EDownloadInfo info = loadInfo(id);
        // Only APK downloads are opened here; for any other MIME type or a missing row, the tap
        // only cancels the notification. When openFile returns false, the download page opens
        // instead.
        if (info != null && DownloadManager.APK_MIME.equals(info.getMime_type())) {
            boolean result = FileOpenHelper.openFile(context,
                    new File(info.getSave_path(), info.getFile_name()), info.getMime_type());
            if (!result) {
                openDownloadPage(context);
            }
        }
    }

}
