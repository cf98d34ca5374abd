/*
 * Shows and removes system notifications for downloads, one per download id. The constructor
 * registers a low-importance channel on Android O and later, and builder picks the matching
 * Notification.Builder form. showNotification fills in icon, text and buttons from the download's
 * status. Each button, a tap and a swipe away each send a broadcast to DownloadReceiver, built by
 * action. A notify under the same id replaces the earlier one, and removeNotification cancels it.
 */
package com.braranor.browser.downloadprovider.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.util.FileOpenHelper;

/**
 * One notification per download, under the download id.
 */
public class DownloadNotifier {
    /**
     * Channel used by every notification here and by the service notification.
     */
    private static final String CHANNEL_ID = "downloads";
    /**
     * Each action string is this prefix followed by a verb such as "pause" or "retry".
     */
    private static final String ACTION_PREFIX = "com.braranor.mini.download.action_";

    private final Context mContext;

    public DownloadNotifier(Context context) {
        mContext = context;
        // Channels exist only from API 26, where posting without one fails; older releases skip
        // this.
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

    /** A broadcast to DownloadReceiver with this action and the download id (the action tells them apart). */
    private PendingIntent action(String action, int id) {
        Intent intent = new Intent(mContext, DownloadReceiver.class)
                .setAction(ACTION_PREFIX + action).putExtra("download_id", id);
        // The request code is the download id, so each download's intents stay apart, and
        // FLAG_UPDATE_CURRENT refreshes the extras when one is rebuilt.
        return PendingIntent.getBroadcast(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Notification.Action button(String action, int title, int id) {
        return new Notification.Action.Builder(null, mContext.getString(title), action(action, id)).build();
    }

    public void showNotification(EDownloadInfo info) {
        int id = info.getDownloadId();
        // A tap on the notification sends "hide" and a swipe away sends "clear_notify", both for
        // this download.
        Notification.Builder builder = builder().setContentTitle(info.getFile_name()).setOnlyAlertOnce(true)
                .setContentIntent(action("hide", id)).setDeleteIntent(action("clear_notify", id));
        switch (DownloadManager.getInstance().getStatus(info.getCurrent_status())) {
            case RUNNING:
                // Multiplies before dividing so the percentage is not floored to zero. For
                // example, 512 of 2048 gives 25; an unknown or zero total gives 0 and an
                // indeterminate bar.
                int percent = info.getTotal_size() > 0 ? (int) (info.getCurrent_size() * 100 / info.getTotal_size()) : 0;
                // Ongoing, so a running download's notification cannot be swiped away.
                builder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true)
                        .setProgress(100, percent, info.getTotal_size() <= 0)
                        .setContentText(mContext.getString(R.string.download_running, percent))
                        .addAction(button("pause", R.string.pause, id));
                break;
            case PAUSED:
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentText(mContext.getString(R.string.download_paused))
                        .addAction(button("resume", R.string.resume, id));
                break;
            case SUCCESSFUL:
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentText(mContext.getString(R.string.download_success));
                // Only APK downloads get an Open button.
                if (DownloadManager.APK_MIME.equals(info.getMime_type())) {
                    builder.addAction(button("open", R.string.open, id));
                }
                break;
            // Any status other than running, paused or successful is shown as failed, with a Retry
            // button.
            default:
                builder.setSmallIcon(android.R.drawable.stat_notify_error)
                        .setContentText(mContext.getString(R.string.download_failed))
                        .addAction(button("retry", R.string.retry_download, id));
                break;
        }
        // Marks the caller's info object as shown.
        info.setIs_notification_shown(true);
        // Uses the download id as the notification id, so each status change replaces the same
        // notification.
        FileOpenHelper.getNotificationManager(mContext).notify(id, builder.build());
    }

    public void removeNotification(int id) {
        // Cancels by the download id used in showNotification.
        FileOpenHelper.getNotificationManager(mContext).cancel(id);
    }
}
