package internal.content.sdk.features.notifications.scheduled;

import android.content.Context;

/**
 * Stand-in for the content SDK's manager provider (not served): one manager for the app's
 * context, which the app gives at start-up.
 */
public class ScheduledNotificationManagerProvider {
    private static ScheduledNotificationManager manager;

    public static synchronized void init(Context context) {
        manager = new ScheduledNotificationManager(context.getApplicationContext());
    }

    public static void getManager(ScheduledNotificationManager.Callback callback) {
        if (manager == null) {
            callback.onError(new IllegalStateException("the content SDK was not set up"));
        } else {
            callback.onManagerRetrieved(manager);
        }
    }
}
