/*
 * Periodic background job that refreshes content for scheduled notifications and keeps its own
 * schedule in line with the configured refresh interval. Each run gets a manager asynchronously,
 * checks whether a refresh is due, then checks the frequency cap, crash kill switch, feature flag
 * and rendering restrictions before refreshing the categories stored in the job's extras. Every
 * path in this file ends in checkRefreshInterval or a direct jobFinished call.
 * checkRefreshInterval reschedules the job under the same id when the configured interval differs
 * from the one stored at scheduling time, and static helpers schedule, cancel and look up that
 * single job.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.core.kill_switch.FrequentCrashBlockConfig;

import internal.content.sdk.features.killswitch.crash.CrashKillSwitch;
import internal.content.sdk.features.notifications.scheduled.ContentRefreshCallback;
import internal.content.sdk.features.notifications.scheduled.ScheduledNotificationManager;
import internal.content.sdk.features.notifications.scheduled.ScheduledNotificationManagerProvider;
import internal.content.sdk.features.notifications.scheduled.restrictions.RenderingRestrictions;
import internal.content.sdk.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBNotificationRefreshJob extends JobService {
    public static final String TAG = TBNotificationRefreshJob.class.getSimpleName();
    /**
     * Categories are stored joined with ", " and split on the same separator when read.
     */
    static final String EXTRA_CATEGORIES = "com.cyratra.android.plus.notification.job.extras.categories";
    static final String EXTRA_REFRESH_INTERVAL = "com.cyratra.android.plus.notification.job.extras.refreshIntervalMs";
    /**
     * A fixed id, so schedule replaces any earlier job and cancel and isJobScheduled can find it.
     */
    private static final int JOB_ID = 64879717;

    @Override
    public boolean onStartJob(final JobParameters params) {
        ScheduledNotificationManagerProvider.getManager(new ScheduledNotificationManager.Callback() {
            @Override
            public void onManagerRetrieved(ScheduledNotificationManager manager) {
                ScheduledNotificationsConfig config =  manager.getConfig();
                RenderingRestrictions checker = manager.getRenderingRestrictions();
                // The configured interval decides whether a refresh is due; a run that comes too
                // soon ends without refreshing and without rescheduling.
                if (checker.isRefreshAllowed(config.getRefreshIntervalMs())) {
                    renderIfAllowed(manager, params, checker);
                } else {
                    jobFinished(params, false); //terminate job and don't reschedule
                }
            }

            @Override
            public void onError(Throwable exception) {
                jobFinished(params, false);
            }
        });
        // Returning true tells the system the work continues asynchronously; each branch in the
        // callbacks must call jobFinished to release the job.
        return true;
    }

    /**
     * Performs pre-requisite checks and refreshes content if possible
     */
    public final void renderIfAllowed(final ScheduledNotificationManager manager, final JobParameters params, RenderingRestrictions checker) {
        FrequentCrashBlockConfig frequentCrashConfig = manager.getFrequentCrashBlockConfig();
        ScheduledNotificationsConfig config = manager.getConfig();
        ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups engagementGroupFrequency = manager.getNotificationFrequency().getEngagementGroups();
        // Reaching the cap clears existing notifications but does not end the run; the block
        // checks below still decide whether content is refreshed.
        if (isFrequencyCapReached(engagementGroupFrequency)) {
            manager.getContentHandler().clearNotifications();
        }
        final boolean isBlockedByKillSwitch = CrashKillSwitch.isBlocked(getApplicationContext(), frequentCrashConfig);
        final boolean isBlockedByFeatureFlag = !config.isFeatureEnabled();
        final boolean isBlockedByRenderingRestrictions = checker.isRenderingRestricted(engagementGroupFrequency, config);
        if (isBlockedByKillSwitch || isBlockedByFeatureFlag || isBlockedByRenderingRestrictions) { //notifications are blocked, finish job and wait for next refresh interval
            checkRefreshInterval(manager, params);
            return;
        }

        // These extras are the ones written by scheduleRefreshJob.
        PersistableBundle extras = params.getExtras();
        String categoriesString = extras.getString(EXTRA_CATEGORIES);
        if (categoriesString == null) { //missing categories => we cannot sync categories
            checkRefreshInterval(manager, params); //stop job or reschedule to handle refresh interval edge case
        } else {
            // Splitting on ", " reverses the join in scheduleRefreshJob, so "news, sports" becomes
            // [news, sports]; the ArrayList copy makes the list resizable.
            List<String> categories = new ArrayList<>(Arrays.asList(categoriesString.split(", ")));
            refreshContent(manager, categories, params);
        }
    }

    /**
     * Only a showLimit of exactly 0 counts as reached; -1 and any positive value, such as 5,
     * return false.
     */
    public final boolean isFrequencyCapReached(ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups engagementGroupFrequency) {
        long showLimit = engagementGroupFrequency.getTotalFrequency().getShowLimit();
        if (showLimit == -1) return false;
        return showLimit == 0;
    }

    public final void refreshContent(final ScheduledNotificationManager manager, List<String> categories, final JobParameters params) {
        // Both callbacks end in checkRefreshInterval, so a failed load still finishes the job and
        // still applies an interval change.
        manager.getContentHandler().refreshContent(categories, new ContentRefreshCallback() {
            @Override
            public void onContentLoaded() {
                checkRefreshInterval(manager, params);
            }

            @Override
            public void onContentLoadFailed(Throwable t) {
                String errorMessage = "Failed to refresh Notification content with error: " + t.getMessage();
                Logger.error(TAG, errorMessage);

                checkRefreshInterval(manager, params);
            }
        });
    }

    /**
     * Checks if the refresh interval has changed and if we need to reschedule the job.
     * Will finishes the job
     */
    public final void checkRefreshInterval(ScheduledNotificationManager manager, JobParameters params) {
        final PersistableBundle extras = params.getExtras();
        // getLong returns 0 when the key is missing, which differs from any non-zero configured
        // interval and so forces a reschedule.
        final long refreshIntervalThisJob = extras.getLong(EXTRA_REFRESH_INTERVAL); //interval this job was scheduled with
        final long refreshIntervalCurrent = manager.getConfig().getRefreshIntervalMs(); //refresh interval currently configured

        // The raw configured interval is stored, not the clamped one. A configured 600,000 ms runs
        // every 900,000 ms yet still matches on later runs, so it is not rescheduled again.
        if (refreshIntervalThisJob != refreshIntervalCurrent) {
            List<String> categories = new ArrayList<>();
            String categoriesString = extras.getString(EXTRA_CATEGORIES);
            // A missing or empty string keeps the list empty, so the rescheduled job stores an
            // empty category string.
            if (!TextUtils.isEmpty(categoriesString)) {
                categories = new ArrayList<>(Arrays.asList(categoriesString.split(", ")));
            }
            scheduleRefreshJob(manager.getContext(), categories, refreshIntervalCurrent);
        }

        // Finished without a retry even after rescheduling; the periodic schedule, old or new,
        // drives the next run.
        jobFinished(params, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false; //no need to reschedule
    }

    public static boolean isJobScheduled(@NonNull Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            // Only pending jobs are scanned; without a scheduler the result is false.
            for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == JOB_ID) return true;
            }
        }
        return false;
    }

    public static void scheduleRefreshJob(@NonNull Context context, @NonNull List<String> categories, long refreshIntervalMs) {
        Logger.debug(TAG, "scheduleNotificationRefreshJob() called with: categories = [" + categories + "], refreshIntervalMs = [" + refreshIntervalMs + "]");

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            ComponentName componentName = new ComponentName(context, TBNotificationRefreshJob.class);
            // not shorter than 15 minutes
            long interval = Math.max(900000L, refreshIntervalMs);

            JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(JOB_ID, componentName);
            // With the clamp, 300,000 ms becomes 900,000 ms, while 3,600,000 ms is unchanged.
            jobInfoBuilder.setPeriodic(interval);
            // Persisted, so the job survives a device reboot.
            jobInfoBuilder.setPersisted(true);
            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putString(EXTRA_CATEGORIES, TextUtils.join(", ", categories));
            persistableBundle.putLong(EXTRA_REFRESH_INTERVAL, refreshIntervalMs);
            jobInfoBuilder.setExtras(persistableBundle);

            // Scheduling with JOB_ID replaces a pending job with the same id, so calling this
            // again updates the job rather than adding one.
            jobScheduler.schedule(jobInfoBuilder.build());
        } else {
            Logger.error(TAG, "scheduleNotificationRefreshJob error can't get JobScheduler reference");
        }
    }

    public static void cancelRefreshJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // Cancels by id; if no job with that id is pending, nothing changes.
            jobScheduler.cancel(JOB_ID);
            Logger.info(TAG, "Canceling periodic refresh");
        }
    }

}
