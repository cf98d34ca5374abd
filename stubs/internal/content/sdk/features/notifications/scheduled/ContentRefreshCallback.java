package internal.content.sdk.features.notifications.scheduled;

/**
 * Stand-in for the content SDK's refresh callback (not served).
 */
public interface ContentRefreshCallback {
    void onContentLoaded();

    void onContentLoadFailed(Throwable t);
}
