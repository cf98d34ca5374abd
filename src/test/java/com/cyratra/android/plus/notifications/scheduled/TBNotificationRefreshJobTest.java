/*
 * Runs the refresh job service as JobScheduler would, under Robolectric: each test schedules it
 * through its static helpers, rebuilds JobParameters from the one pending JobInfo and starts a
 * fresh service. Settings changed on the manager fetched in setUp steer each following run, and
 * the effects show in the content handler and the posted notification.
 */
package com.cyratra.android.plus.notifications.scheduled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.PersistableBundle;

import internal.content.sdk.features.notifications.scheduled.ScheduledNotificationManager;
import internal.content.sdk.features.notifications.scheduled.ScheduledNotificationManagerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

/** The content notification refresh job, run as JobScheduler runs it. */
@RunWith(RobolectricTestRunner.class)
public class TBNotificationRefreshJobTest {
    private Application app;
    private JobScheduler scheduler;
    private ScheduledNotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        scheduler = app.getSystemService(JobScheduler.class);
        ScheduledNotificationManagerProvider.getManager(new ScheduledNotificationManager.Callback() {
            @Override
            public void onManagerRetrieved(ScheduledNotificationManager retrieved) {
                manager = retrieved;
            }

            @Override
            public void onError(Throwable exception) {
                throw new AssertionError(exception);
            }
        });
    }

    private JobInfo pendingJob() {
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Exactly one job may be pending, so a reschedule must replace the old job rather than add
        // a second one.
        assertEquals(1, jobs.size());
        return jobs.get(0);
    }

    /** What JobScheduler hands the service: the scheduled job's id and extras. */
    private static JobParameters parameters(JobInfo job) throws Exception {
        // JobParameters has no public constructor, so reflection takes the first listed one with a
        // PersistableBundle: ints get the job id, booleans false, the bundle the job's extras, the
        // rest null.
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (Arrays.asList(types).contains(PersistableBundle.class)) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == int.class) {
                        args[i] = job.getId();
                    } else if (types[i] == boolean.class) {
                        args[i] = false;
                    } else if (types[i] == PersistableBundle.class) {
                        args[i] = job.getExtras();
                    }
                }
                constructor.setAccessible(true);
                return (JobParameters) constructor.newInstance(args);
            }
        }
        throw new AssertionError("no JobParameters constructor");
    }

    /** Runs the pending job once; true when it finished. */
    private boolean run() throws Exception {
        // A fresh service per run, so any state a later run sees must be kept outside the service.
        TBNotificationRefreshJob job = Robolectric.buildService(TBNotificationRefreshJob.class).create().get();
        // onStartJob must return true, meaning work is still going; the shadow then says whether
        // jobFinished was already called, which is what run reports.
        assertTrue(job.onStartJob(parameters(pendingJob())));
        return shadowOf(job).getIsJobFinished();
    }

    private Object contentNotification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification("content", 1);
    }

    @Test
    public void scheduledJobRefreshesItsCategoriesAndFinishes() throws Exception {
        TBNotificationRefreshJob.scheduleRefreshJob(app, Arrays.asList("news", "sports"), 900000L);
        assertTrue(TBNotificationRefreshJob.isJobScheduled(app));
        assertTrue(pendingJob().isPersisted());
        assertEquals(900000L, pendingJob().getIntervalMillis());

        assertTrue(run());
        assertEquals(Arrays.asList("news", "sports"), manager.getContentHandler().getRefreshedCategories());
        assertNotNull(contentNotification());

        // A second run right after the first is inside the 15 minute (900000 ms) interval, so the
        // refresh time must stay the same, yet the job must still finish.
        long refreshed = manager.getContentHandler().getRefreshTime();
        assertTrue(run());
        assertEquals(refreshed, manager.getContentHandler().getRefreshTime());

        TBNotificationRefreshJob.cancelRefreshJob(app);
        assertFalse(TBNotificationRefreshJob.isJobScheduled(app));
    }

    @Test
    public void changedIntervalReschedulesAndShowLimitZeroClears() throws Exception {
        TBNotificationRefreshJob.scheduleRefreshJob(app, Arrays.asList("news"), 0L);
        // With a zero interval any time since the last refresh is enough, so this run refreshes
        // and posts the notification.
        manager.getConfig().setRefreshIntervalMs(0L);
        assertTrue(run());
        assertNotNull(contentNotification());

        // A show limit of 0 allows no more notifications, so the next run must clear the posted
        // one.
        manager.getNotificationFrequency().getEngagementGroups().getTotalFrequency().setShowLimit(0);
        manager.getConfig().setRefreshIntervalMs(3600000L);
        // Moves the last refresh back to time 0, so the new one-hour interval has long passed and
        // cannot be what holds this run back.
        manager.getRenderingRestrictions().recordRefresh(0);
        assertTrue(run());
        assertNull(contentNotification());
        // The config interval now differs from the scheduled 0, so the run must reschedule with
        // 3600000 in both the extras and the period.
        assertEquals(3600000L, pendingJob().getExtras().getLong(TBNotificationRefreshJob.EXTRA_REFRESH_INTERVAL));
        assertEquals(3600000L, pendingJob().getIntervalMillis());
    }
}
