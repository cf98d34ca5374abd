/*
 * Robolectric tests that run downloads end to end against a local JDK HttpServer. Each test starts
 * a download in one of three ways: through the WebView's download listener and its confirm dialog,
 * through a permission result that replays a saved request, or by calling
 * DownloadStarter.startDownloadInDirectory directly. runServiceUntilDone then starts
 * DownloadService by hand and polls the stored row until it reaches a completed status. The
 * assertions cover the row, the saved file's bytes, the notification and the request headers the
 * server recorded in userAgentSeen and rangeSeen.
 */
package com.braranor.browser.downloadprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;
import com.braranor.browser.mini.BrowserActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadStarterTest {
    /**
     * Served by /report.pdf; the saved file must match it byte for byte.
     */
    private static final byte[] BODY = "the served bytes of report.pdf".getBytes();
    /**
     * 46 bytes, so that a resume from byte 20 has 26 bytes left to fetch.
     */
    private static final byte[] LONG_BODY = "0123456789abcdefghijklmnopqrstuvwxyz0123456789".getBytes();

    private HttpServer server;
    /**
     * Both fields are written on the server's handler thread and read by the test once polling
     * sees the download finish.
     */
    private String userAgentSeen;
    private String rangeSeen;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads it back; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report.pdf", exchange -> {
            // Captures the header so the test can check that the agent passed to onDownloadStart
            // reaches the request.
            userAgentSeen = exchange.getRequestHeaders().getFirst("User-Agent");
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.createContext("/long.bin", exchange -> {
            rangeSeen = exchange.getRequestHeaders().getFirst("Range");
            // Expects a header of the form "bytes=N-": deleting every non-digit from "bytes=20-"
            // leaves "20".
            int from = Integer.parseInt(rangeSeen.replaceAll("\\D", ""));
            // 206 with the remaining length, for example 46 - 20 = 26 bytes.
            exchange.sendResponseHeaders(206, LONG_BODY.length - from);
            exchange.getResponseBody().write(LONG_BODY, from, LONG_BODY.length - from);
            exchange.close();
        });
        server.createContext("/broken.zip", exchange -> {
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static WebView webView(BrowserActivity activity) {
        // The cast relies on the WebView being the first child of BrowserActivity's content root.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Does the host's part: runs the service the app asked to start, then waits for the row to finish. */
    private static EDownloadInfo runServiceUntilDone() throws Exception {
        // Robolectric only records startService calls, so the test fetches the recorded intent and
        // runs the service itself.
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // The service is built with that intent and then created, and startCommand is called with
        // flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each
        // round so callbacks posted by the download thread run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // "0" is the space key read here; the privacy test sets "7" through current_id and
            // reads rows under that key.
            List<EDownloadInfo> rows = DownloadManager.getInstance().queryDownloads("0");
            // Waits for exactly one row, so any stray row left by a test would keep this loop
            // spinning until it fails.
            if (rows.size() == 1 && DownloadStatusUtils.isStatusCompleted(rows.get(0).getCurrent_status())) {
                return rows.get(0);
            }
            Thread.sleep(50);
        }
        fail("download did not finish");
        // fail throws, so this return only satisfies the compiler.
        return null;
    }

    @Test
    public void webDownloadConfirmedInDialogEndsAsFileAndSuccessfulRow() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The shadow exposes the listener the activity registered, and calling it acts as a page
        // starting a download.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url("/report.pdf"), "TestAgent/1",
                "attachment; filename=\"report.pdf\"", "application/pdf", BODY.length);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message starts with the file name taken from the Content-Disposition header.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("report.pdf"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted work run before the test looks for the started service.
        shadowOf(Looper.getMainLooper()).idle();

        EDownloadInfo row = runServiceUntilDone();
        assertEquals(DownloadStatusUtils.STATUS_SUCCESS, row.getCurrent_status());
        // The application/pdf download is stored with the "Document" type.
        assertEquals("Document", row.getFile_type());
        assertEquals("TestAgent/1", userAgentSeen);
        // The file name comes from the Content-Disposition header and is joined to the row's save
        // path.
        assertArrayEquals(BODY, Files.readAllBytes(new File(row.getSave_path(), "report.pdf").toPath()));
        // The notification is posted under the row's download id.
        assertNotNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(row.getDownloadId()));
    }

    @Test
    public void grantedPermissionResumesTheSavedRequest() {
        // What an older device's BrowserActivity saved before it asked for the permission.
        Intent saved = new Intent().putExtra("url", url("/report.pdf")).putExtra("userAgent", "TestAgent/1")
                .putExtra("mimetype", "application/pdf").putExtra("contentLength", (long) BODY.length);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, saved).setup().get();

        // The platform delivers a permission result as parallel arrays of names and grant codes.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        // Delivers the grant through the activity's permission result path, as the platform would.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1793, Activity.RESULT_OK, result);
        // The request saved in the launch intent brings up the same confirm dialog as a fresh
        // download.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("report.pdf"));
    }

    @Test
    public void resumeWritesFromTheSavedSizeWhenTheFileIsLonger() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        DownloadStarter.startDownloadInDirectory(activity, "long.bin", url("/long.bin"), "TestAgent/1",
                null, "application/octet-stream", 0, null, null, "");
        // The row can be read right after the call, so it is stored before the service runs.
        EDownloadInfo row = DownloadManager.getInstance().queryDownloads("0").get(0);
        File file = new File(row.getSave_path(), "long.bin");
        // The file is 36 bytes: the first 20 real bytes, then 16 zeros.
        byte[] written = new byte[LONG_BODY.length - 10];
        System.arraycopy(LONG_BODY, 0, written, 0, 20);
        Files.write(file.toPath(), written);
        // The saved size of 20 is below the file length. Resuming must send "bytes=20-" and
        // overwrite from offset 20, which gives exactly 46 bytes; appending at the file end would
        // give 62.
        row.setCurrent_size(20);
        DownloadManager.getInstance().saveDownload(row);

        runServiceUntilDone();
        assertEquals("bytes=20-", rangeSeen);
        assertArrayEquals(LONG_BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void serverErrorEndsInFailureStatus() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // "work" is passed as the last argument and must end up as the row's tag.
        DownloadStarter.startDownloadInDirectory(activity, "broken.zip", url("/broken.zip"), "TestAgent/1",
                null, "application/zip", 0, null, null, "work");

        EDownloadInfo row = runServiceUntilDone();
        // The 500 response ends as STATUS_FAILED, and the tag survives on the failed row.
        assertEquals(DownloadStatusUtils.STATUS_FAILED, row.getCurrent_status());
        assertEquals("work", row.getTag());
    }

    @Test
    public void directoryDownloadInAPrivacySpaceGoesToThePrivacyPath() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // commit writes synchronously, so the new space id is in place before the download starts.
        activity.getSharedPreferences("privacy_space", 0).edit().putString("current_id", "7").commit();
        DownloadStarter.startDownloadInDirectory(activity, "secret.zip", url("/broken.zip"), "TestAgent/1",
                null, "application/zip", 0, null, null, "");
        // The row is stored under space "7" and saved to the privacy download path.
        assertEquals(DownloadSettings.getInstance().getPrivacyDownloadPath(),
                DownloadManager.getInstance().queryDownloads("7").get(0).getSave_path());
    }
}
