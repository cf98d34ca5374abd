package internal.content.sdk.features.notifications.scheduled.restrictions;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig;

/**
 * Stand-in for the content SDK's rendering restrictions (not served). It keeps the time of the
 * last refresh (across processes) and restricts rendering while no notification may show.
 */
public class RenderingRestrictions {
    private final SharedPreferences prefs;

    public RenderingRestrictions(Context context) {
        prefs = context.getSharedPreferences("scheduled_notifications", Context.MODE_PRIVATE);
    }

    /** True when at least the interval has passed since the last recorded refresh. */
    public boolean isRefreshAllowed(long intervalMs) {
        return System.currentTimeMillis() - prefs.getLong("last_refresh", 0) >= intervalMs;
    }

    public void recordRefresh(long time) {
        prefs.edit().putLong("last_refresh", time).apply();
    }

    public boolean isRenderingRestricted(ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups groups,
                                         ScheduledNotificationsConfig config) {
        return groups.getTotalFrequency().getShowLimit() == 0;
    }
}
