package internal.content.sdk.features.notifications.scheduled;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import internal.content.sdk.features.notifications.scheduled.restrictions.RenderingRestrictions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the content SDK's content handler and its content server (not served). A refresh
 * keeps the categories it refreshed and the time, and shows the content notification; a refresh
 * with no category fails.
 */
public class ContentHandler {
    private static final String TAG = "content";
    private static final String CHANNEL_ID = "content";

    private final Context context;
    private final RenderingRestrictions restrictions;
    private List<String> refreshedCategories = new ArrayList<>();
    private long refreshTime;

    ContentHandler(Context context, RenderingRestrictions restrictions) {
        this.context = context;
        this.restrictions = restrictions;
    }

    public void refreshContent(List<String> categories, ContentRefreshCallback callback) {
        List<String> named = new ArrayList<>();
        for (String category : categories) {
            if (!TextUtils.isEmpty(category)) {
                named.add(category);
            }
        }
        if (named.isEmpty()) {
            callback.onContentLoadFailed(new IllegalArgumentException("no category to refresh"));
            return;
        }
        refreshedCategories = named;
        refreshTime = System.currentTimeMillis();
        restrictions.recordRefresh(refreshTime);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Content", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(TAG, 1, builder.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(TextUtils.join(", ", named)).build());
        callback.onContentLoaded();
    }

    public void clearNotifications() {
        context.getSystemService(NotificationManager.class).cancel(TAG, 1);
    }

    public List<String> getRefreshedCategories() {
        return refreshedCategories;
    }

    public long getRefreshTime() {
        return refreshTime;
    }
}
