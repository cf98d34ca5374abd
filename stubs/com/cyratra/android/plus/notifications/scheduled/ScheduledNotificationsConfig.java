package com.cyratra.android.plus.notifications.scheduled;

/**
 * Stand-in for the content SDK's scheduled notifications config (not served): plain values the app
 * (or a test) can set. The defaults allow refreshing: feature on, a 15 minute interval, no cap.
 */
public class ScheduledNotificationsConfig {
    private long refreshIntervalMs = 900000L;
    private boolean featureEnabled = true;

    public long getRefreshIntervalMs() {
        return refreshIntervalMs;
    }

    public void setRefreshIntervalMs(long refreshIntervalMs) {
        this.refreshIntervalMs = refreshIntervalMs;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public void setFeatureEnabled(boolean featureEnabled) {
        this.featureEnabled = featureEnabled;
    }

    /** How often notifications may show. */
    public static class SmartNotificationFrequency {
        private final EngagementGroups engagementGroups = new EngagementGroups();

        public EngagementGroups getEngagementGroups() {
            return engagementGroups;
        }

        public static class EngagementGroups {
            private final Frequency totalFrequency = new Frequency();

            public Frequency getTotalFrequency() {
                return totalFrequency;
            }
        }

        public static class Frequency {
            /** -1: no limit; 0: no more notifications may show. */
            private long showLimit = -1;

            public long getShowLimit() {
                return showLimit;
            }

            public void setShowLimit(long showLimit) {
                this.showLimit = showLimit;
            }
        }
    }
}
