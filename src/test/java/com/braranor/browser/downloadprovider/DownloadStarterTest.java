package com.braranor.browser.downloadprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
    private static final byte[] BODY = "the served bytes of report.pdf".getBytes();

    private HttpServer server;
    private String userAgentSeen;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report.pdf", exchange -> {
            userAgentSeen = exchange.getRequestHeaders().getFirst("User-Agent");
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.createContext("/broken.zip", exchange -> {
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

    private static void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static WebView webView(BrowserActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Does the host's part: runs the service the app asked to start, then waits for the row to finish. */
    private static EDownloadInfo runServiceUntilDone() throws Exception {
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<EDownloadInfo> rows = DownloadManager.getInstance().queryDownloads("0");
            if (rows.size() == 1 && DownloadStatusUtils.isStatusCompleted(rows.get(0).getCurrent_status())) {
                return rows.get(0);
            }
            Thread.sleep(50);
        }
        fail("download did not finish");
        return null;
    }

    @Test
    public void webDownloadConfirmedInDialogEndsAsFileAndSuccessfulRow() throws Exception {
        grantStorage();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url("/report.pdf"), "TestAgent/1",
                "attachment; filename=\"report.pdf\"", "application/pdf", BODY.length);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("report.pdf"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EDownloadInfo row = runServiceUntilDone();
        assertEquals(DownloadStatusUtils.STATUS_SUCCESS, row.getCurrent_status());
        assertEquals("Document", row.getFile_type());
        assertEquals("TestAgent/1", userAgentSeen);
        assertArrayEquals(BODY, Files.readAllBytes(new File(row.getSave_path(), "report.pdf").toPath()));
        assertNotNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(row.getDownloadId()));
    }

    @Test
    public void missingPermissionSavesRequestAndResumesAfterGrant() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url("/report.pdf"), "TestAgent/1",
                "attachment; filename=\"report.pdf\"", "application/pdf", BODY.length);

        assertEquals(url("/report.pdf"), activity.getIntent().getStringExtra("url"));
        assertEquals(1793, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        grantStorage();
        activity.onRequestPermissionsResult(1793, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void serverErrorEndsInFailureStatus() throws Exception {
        grantStorage();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        DownloadStarter.startDownloadInDirectory(activity, "broken.zip", url("/broken.zip"), "TestAgent/1",
                null, "application/zip", 0, null, null, "work");

        EDownloadInfo row = runServiceUntilDone();
        assertEquals(DownloadStatusUtils.STATUS_FAILED, row.getCurrent_status());
        assertEquals("work", row.getTag());
    }
}
