package com.braranor.browser.downloadprovider;

/**
 * The download status codes stored in a row's current_status.
 */
public class DownloadStatusUtils {
    public static final int STATUS_PENDING = 100;
    public static final int STATUS_RUNNING = 101;
    public static final int STATUS_PAUSED = 102;
    /** Waiting for a network before the download could start. */
    public static final int STATUS_WAITING_NETWORK = 103;
    /** The network went away during the download. */
    public static final int STATUS_NETWORK_LOST = 104;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAILED = 400;

    public static boolean isStatusCompleted(int status) {
        return status == STATUS_SUCCESS || status == STATUS_FAILED;
    }
}
