package internal.content.sdk.features.notifications.scheduled;

import android.content.Context;

import com.cyratra.android.plus.core.kill_switch.FrequentCrashBlockConfig;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig;

import internal.content.sdk.features.notifications.scheduled.restrictions.RenderingRestrictions;

/**
 * Stand-in for the content SDK's scheduled notification manager (not served): the config, the
 * restrictions and the content handler for the app's context.
 */
public class ScheduledNotificationManager {
    private final Context context;
    private final ScheduledNotificationsConfig config = new ScheduledNotificationsConfig();
    private final ScheduledNotificationsConfig.SmartNotificationFrequency frequency =
            new ScheduledNotificationsConfig.SmartNotificationFrequency();
    private final FrequentCrashBlockConfig frequentCrashBlockConfig = new FrequentCrashBlockConfig();
    private final RenderingRestrictions renderingRestrictions;
    private final ContentHandler contentHandler;

    public interface Callback {
        void onManagerRetrieved(ScheduledNotificationManager manager);

        void onError(Throwable exception);
    }

    ScheduledNotificationManager(Context context) {
        this.context = context;
        renderingRestrictions = new RenderingRestrictions(context);
        contentHandler = new ContentHandler(context, renderingRestrictions);
    }

    public ScheduledNotificationsConfig getConfig() {
        return config;
    }

    public RenderingRestrictions getRenderingRestrictions() {
        return renderingRestrictions;
    }

    public FrequentCrashBlockConfig getFrequentCrashBlockConfig() {
        return frequentCrashBlockConfig;
    }

    public ScheduledNotificationsConfig.SmartNotificationFrequency getNotificationFrequency() {
        return frequency;
    }

    public ContentHandler getContentHandler() {
        return contentHandler;
    }

    public Context getContext() {
        return context;
    }
}
