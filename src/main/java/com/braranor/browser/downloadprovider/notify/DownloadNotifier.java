package com.braranor.browser.downloadprovider.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.util.FileOpenHelper;

/**
 * One notification per download, under the download id.
 */
public class DownloadNotifier {
    private static final String CHANNEL_ID = "downloads";

    private final Context mContext;

    public DownloadNotifier(Context context) {
        mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FileOpenHelper.getNotificationManager(context).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    private Notification.Builder builder() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
    }

    /** The download service's own notification while it runs. */
    public Notification serviceNotification() {
        return builder().setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(mContext.getString(R.string.download_channel)).build();
    }

    public void showNotification(EDownloadInfo info) {
        Notification.Builder builder = builder().setContentTitle(info.getFile_name()).setOnlyAlertOnce(true);
        switch (DownloadManager.getInstance().getStatus(info.getCurrent_status())) {
            case RUNNING:
                int percent = info.getTotal_size() > 0 ? (int) (info.getCurrent_size() * 100 / info.getTotal_size()) : 0;
                builder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true)
                        .setProgress(100, percent, info.getTotal_size() <= 0)
                        .setContentText(mContext.getString(R.string.download_running, percent));
                break;
            case PAUSED:
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentText(mContext.getString(R.string.download_paused));
                break;
            case SUCCESSFUL:
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentText(mContext.getString(R.string.download_success));
                break;
            default:
                builder.setSmallIcon(android.R.drawable.stat_notify_error)
                        .setContentText(mContext.getString(R.string.download_failed));
                break;
        }
        info.setIs_notification_shown(true);
        FileOpenHelper.getNotificationManager(mContext).notify(info.getDownloadId(), builder.build());
    }

    public void removeNotification(int id) {
        FileOpenHelper.getNotificationManager(mContext).cancel(id);
    }
}
