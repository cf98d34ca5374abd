/*
 * Tests the app's broadcast handling: notification action intents keyed by "download_id",
 * connectivity changes that requeue downloads waiting on the network, and the system
 * DownloadManager's completion broadcast. Rows are inserted directly with put. Each broadcast is
 * followed by idling the main looper so the receivers run before the assertions. A custom shadow
 * makes the system DownloadManager return whatever URI the test puts in a static field.
 */
package com.braranor.browser.downloadprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.braranor.browser.downloadprovider.dao.EDownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

/** Notification actions (DownloadReceiver) and the system download completion. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiversTest.CompletedDownloadShadow.class)
public class ReceiversTest {
    /**
     * Each action is this prefix plus a verb such as "pause", "resume", "hide" or "open".
     */
    private static final String ACTION = "com.braranor.mini.download.action_";
    private Application app;
    private String dir;

    /** The system DownloadManager's answer for a finished download: the file's URI. */
    @Implements(android.app.DownloadManager.class)
    public static class CompletedDownloadShadow {
        /**
         * Static because Robolectric creates the shadow instance itself; each test sets the field
         * before sending the completion broadcast.
         */
        static Uri uri;

        @Implementation
        protected Uri getUriForDownloadedFile(long id) {
            return uri;
        }
    }

    @Before
    public void setUp() throws Exception {
        DownloadScreensTest.forgetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        // Ends with a separator because rows store a directory that file names are appended to.
        dir = app.getFilesDir().getPath() + File.separator;
        // Starts on Wi-Fi so the first resume is not held back by the network type.
        network(ConnectivityManager.TYPE_WIFI);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype 0, available, and state
        // CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private EDownloadInfo put(String name, int status, String mime) {
        // The id goes in as null and the tests later read getDownloadId from the same object, so
        // saving fills it in. Port 1 is never fetched in these tests, and "0" is the space key.
        EDownloadInfo info = new EDownloadInfo(null, "http://127.0.0.1:1/" + name, name, dir, mime, status,
                true, "", "Other", "0", null, null, null, 10, 4, System.nanoTime());
        DownloadManager.getInstance().saveDownload(info);
        return info;
    }

    private void broadcast(String action, Integer id) {
        Intent intent = new Intent(action);
        // A null id leaves the extra out, which lets a test cover a broadcast with no id.
        if (id != null) {
            intent.putExtra("download_id", id);
        }
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling is what runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationActionsChangeTheirDownload() throws Exception {
        EDownloadInfo running = put("a.bin", DownloadStatusUtils.STATUS_RUNNING, null);
        DownloadManager.getInstance().getDownloadNotifier().showNotification(running);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(running.getDownloadId());
        // For a running download, the first notification action is Pause.
        assertEquals(app.getString(R.string.pause), shown.actions[0].title);

        broadcast(ACTION + "pause", running.getDownloadId());
        // The test reads the object put returned, so the receiver must update that same instance
        // through DownloadManager.
        assertEquals(DownloadStatusUtils.STATUS_PAUSED, running.getCurrent_status());

        broadcast(ACTION + "resume", running.getDownloadId());
        assertEquals(DownloadStatusUtils.STATUS_PENDING, running.getCurrent_status());
        // Resume moves the row to pending and starts DownloadService.
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        broadcast(ACTION + "pause", running.getDownloadId());
        network(ConnectivityManager.TYPE_MOBILE);
        broadcast(ACTION + "resume", running.getDownloadId());
        // On a mobile network, resume leaves the row paused and instead opens DownloadActivity for
        // that id. That activity shows a resume_download confirm dialog.
        assertEquals(DownloadStatusUtils.STATUS_PAUSED, running.getCurrent_status());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(running.getDownloadId(), page.getIntExtra("download_id", -2));
        Robolectric.buildActivity(DownloadActivity.class, page).setup();
        assertEquals(app.getString(R.string.resume_download), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        broadcast(ACTION + "hide", running.getDownloadId());
        // Hide clears the shown flag and starts an activity with download_id -1.
        assertEquals(false, running.getIs_notification_shown());
        assertEquals(-1, shadowOf(app).getNextStartedActivity().getIntExtra("download_id", -2));
    }

    @Test
    public void connectivityRequeuesTheWaitingDownloads() {
        EDownloadInfo waiting = put("w.bin", DownloadStatusUtils.STATUS_WAITING_NETWORK, null);
        EDownloadInfo lost = put("l.bin", DownloadStatusUtils.STATUS_NETWORK_LOST, null);
        EDownloadInfo failed = put("f.bin", DownloadStatusUtils.STATUS_FAILED, null);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION, null);
        assertEquals(DownloadStatusUtils.STATUS_PENDING, waiting.getCurrent_status());
        assertEquals(DownloadStatusUtils.STATUS_PENDING, lost.getCurrent_status());
        // Only rows waiting for the network or that lost it are requeued; the failed row keeps its
        // status.
        assertEquals(DownloadStatusUtils.STATUS_FAILED, failed.getCurrent_status());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void networkReturningRequeuesTheWaitingDownloads() {
        EDownloadInfo waiting = put("w.bin", DownloadStatusUtils.STATUS_WAITING_NETWORK, null);
        EDownloadInfo lost = put("l.bin", DownloadStatusUtils.STATUS_NETWORK_LOST, null);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Calls onAvailable on every registered network callback directly, standing in for the
        // system.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadStatusUtils.STATUS_PENDING, waiting.getCurrent_status());
        assertEquals(DownloadStatusUtils.STATUS_PENDING, lost.getCurrent_status());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void openOnAFinishedApkStartsTheViewerAndBadIdsDoNothing() throws Exception {
        // An empty file is enough, but it must exist before open is handled.
        new FileOutputStream(new File(dir, "app.apk")).close();
        EDownloadInfo apk = put("app.apk", DownloadStatusUtils.STATUS_SUCCESS, DownloadManager.APK_MIME);
        broadcast(ACTION + "open", apk.getDownloadId());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(DownloadManager.APK_MIME, view.getType());

        EDownloadInfo running = put("b.bin", DownloadStatusUtils.STATUS_RUNNING, null);
        // Id -1, a missing id and an id with no row (-3) must change nothing and start no
        // activity.
        broadcast(ACTION + "pause", -1);
        broadcast(ACTION + "pause", null);
        broadcast(ACTION + "open", -3);
        assertEquals(DownloadStatusUtils.STATUS_RUNNING, running.getCurrent_status());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void systemDownloadOfAnApkOpensTheInstallerAndOtherFilesNothing() throws Exception {
        File apk = new File(dir, "system.apk");
        new FileOutputStream(apk).close();
        // The shadow hands back this URI for any id; 7L only has to be present in the intent.
        CompletedDownloadShadow.uri = Uri.fromFile(apk);
        app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // notes.txt is never created; a non-APK result must start nothing.
        CompletedDownloadShadow.uri = Uri.fromFile(new File(dir, "notes.txt"));
        app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, 8L));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
