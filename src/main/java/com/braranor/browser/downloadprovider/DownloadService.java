/*
 * Each start command reads every row whose status is pending and gives each id not already active
 * to a two-thread pool. There a task repeats the download until the row is no longer pending
 * afterwards, then posts an out-of-queue bus event with the download id. A download streams the
 * HTTP response into the file, resuming with a Range request from the saved bytes. During the
 * transfer it saves progress to the row and its notification at most about every half second. The
 * set of active ids is shared by the main thread and the workers under its own lock, and it
 * decides when the service leaves the foreground and stops.
 */
package com.braranor.browser.downloadprovider;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.dao.EDownloadInfoDao;
import com.braranor.browser.downloadprovider.util.FileOpenHelper;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the pending rows over HTTP(S) into save_path/file_name, keeping each row's progress and
 * status and its notification up to date. Stops when no download is left running.
 */
public class DownloadService extends Service {
    /** Non-zero, as the platform requires; no download's notification id (its row id) is negative. */
    private static final int SERVICE_NOTIFICATION_ID = -1;
    /**
     * Minimum gap between progress saves during a transfer. The pause or delete check runs at the
     * same points, so it happens only when a read returns and more than 500 ms have passed since
     * the last one.
     */
    private static final long UPDATE_INTERVAL_MS = 500;

    /**
     * At most two downloads transfer at once; further tasks wait in the pool's queue, their ids
     * already in mActive.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    /**
     * Ids of rows submitted and not yet finished, guarded by synchronizing on the set itself,
     * since onStartCommand adds on the main thread and finished removes on worker threads. An id
     * in here is not submitted again, so a repeated start command does not start a second transfer
     * of the same row.
     */
    private final Set<Long> mActive = new HashSet<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadManager manager = DownloadManager.getInstance();
        // On Android O and later the service enters the foreground with the notifier's service
        // notification on every start command, before the query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(SERVICE_NOTIFICATION_ID, manager.getDownloadNotifier().serviceNotification());
        }
        List<EDownloadInfo> pending = manager.getDownloadDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Current_status.eq(DownloadStatusUtils.STATUS_PENDING)).list();
        synchronized (mActive) {
            for (final EDownloadInfo info : pending) {
                if (mActive.add(info.getId())) {
                    // The same info object is reused across runs, so progress kept in it carries
                    // into the next attempt.
                    mExecutor.execute(() -> {
                        do {
                            download(info);
                        } while (!finished(info));
                        AppBus.getInstance().post(new BusEvent(DownloadManager.EVENT_OUT_QUEUE, info.getDownloadId()));
                    });
                }
            }
            // Nothing pending and nothing active, for example a start command that found no
            // pending rows: the service stops at once.
            if (mActive.isEmpty()) {
                stopSelf();
            }
        }
        // Not sticky: if the process is killed, the platform does not restart the service on its
        // own.
        return START_NOT_STICKY;
    }

    /** False when the row went back to pending meanwhile (paused, then resumed): it is downloaded again. */
    private boolean finished(EDownloadInfo info) {
        // Same lock as onStartCommand, so adding a new id and stopping on an empty set cannot
        // interleave.
        synchronized (mActive) {
            if (hasStatus(info, DownloadStatusUtils.STATUS_PENDING)) {
                return false;
            }
            mActive.remove(info.getId());
            if (mActive.isEmpty()) {
                // Last active download done: the foreground notification is removed and the
                // service stops.
                stopForeground(true);
                stopSelf();
            }
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // Already queued download tasks still run; no new ones are accepted.
        mExecutor.shutdown();
        super.onDestroy();
    }

    /** False once the row was paused or deleted. */
    private static boolean isRunning(EDownloadInfo info) {
        return hasStatus(info, DownloadStatusUtils.STATUS_RUNNING);
    }

    /** False when the row was deleted. */
    private static boolean hasStatus(EDownloadInfo info, int status) {
        // Compares by reference: with greenDAO's identity scope, load returns the same object the
        // worker holds, so a status set on it elsewhere is seen here, while a deleted row loads as
        // null.
        return DownloadManager.getInstance().getDownloadDao().load(info.getId()) == info
                && info.getCurrent_status() == status;
    }

    private void save(EDownloadInfo info) {
        DownloadManager manager = DownloadManager.getInstance();
        // The notification is updated before the row is written; both use the same in-memory
        // values.
        manager.getDownloadNotifier().showNotification(info);
        manager.getDownloadDao().update(info);
    }

    private void download(EDownloadInfo info) {
        File file = new File(info.getSave_path(), info.getFile_name());
        HttpURLConnection connection = null;
        // Set only in memory here; it reaches the database with the first save below, after the
        // response headers arrive.
        info.setCurrent_status(DownloadStatusUtils.STATUS_RUNNING);
        try {
            file.getParentFile().mkdirs();
            // A paused download goes on from the bytes it has, when the server serves a range.
            long start = file.exists() ? Math.min(file.length(), info.getCurrent_size()) : 0;
            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            setHeader(connection, "Cookie", info.getCookie());
            setHeader(connection, "User-Agent", info.getUser_agent());
            setHeader(connection, "Referer", info.getReferer());
            // Example: 1500 bytes on disk and a saved size of 1000 give start 1000 and the header
            // "bytes=1000-".
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            // A server that ignores the range answers 200 with the whole body; start falls back to
            // 0 so the file is rewritten from its first byte instead of appended to.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                start = 0;
            }
            long length = connection.getContentLengthLong();
            // The content length is what is left to send, so the total adds start: 1000 saved plus
            // 4000 sent gives 5000. An unknown length (-1) stores 0.
            info.setTotal_size(length < 0 ? 0 : start + length);
            info.setCurrent_size(start);
            String type = connection.getContentType();
            if (TextUtils.isEmpty(info.getMime_type()) && type != null) {
                // Keeps only the media type, e.g. "text/html; charset=utf-8" becomes "text/html";
                // a type already on the row is kept.
                info.setMime_type(type.split(";")[0].trim());
            }
            // Saved before any body bytes, so the row and notification show the total and the
            // running status first.
            save(info);
            long lastUpdate = System.currentTimeMillis();
            // Appends only when resuming; with start 0 the stream replaces the file's contents.
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file, start > 0)) {
                // Bytes past the saved size were written after the last save: they are written again.
                out.getChannel().truncate(start);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    info.setCurrent_size(info.getCurrent_size() + read);
                    if (System.currentTimeMillis() - lastUpdate > UPDATE_INTERVAL_MS) {
                        lastUpdate = System.currentTimeMillis();
                        if (!isRunning(info)) {
                            // Paused or deleted: returns without saving, leaving the status that
                            // was set elsewhere; the streams close and the finally block
                            // disconnects.
                            return;
                        }
                        save(info);
                    }
                }
            }
            if (isRunning(info)) {
                // The total becomes the bytes actually received, which also fills it in when the
                // length was unknown.
                info.setTotal_size(info.getCurrent_size());
                info.setCurrent_status(DownloadStatusUtils.STATUS_SUCCESS);
                save(info);
            }
        } catch (IOException e) {
            // An error after a pause or delete is ignored, and the row keeps that status.
            if (isRunning(info)) {
                // A non-null network type is taken as connected, and then the error counts as a
                // failure. With no network, the row becomes NETWORK_LOST if some bytes arrived,
                // else WAITING_NETWORK.
                boolean connected = FileOpenHelper.getNetworkType(this) != null;
                info.setCurrent_status(connected ? DownloadStatusUtils.STATUS_FAILED
                        : info.getCurrent_size() > 0 ? DownloadStatusUtils.STATUS_NETWORK_LOST
                        : DownloadStatusUtils.STATUS_WAITING_NETWORK);
                save(info);
            }
        } finally {
            if (connection != null) {
                // Runs on every exit, including the early return on pause.
                connection.disconnect();
            }
        }
    }

    private static void setHeader(HttpURLConnection connection, String name, String value) {
        // A null or empty value adds no header.
        if (!TextUtils.isEmpty(value)) {
            connection.setRequestProperty(name, value);
        }
    }
}
