package internal.browser.common.startup.init;

import android.app.Application;

import com.braranor.bookmark.data.BookmarkStore;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;

import internal.content.sdk.features.notifications.scheduled.ScheduledNotificationManagerProvider;

/**
 * App-wide setup of the singletons the app uses. Safe to call more than once: a second call for
 * the same application does nothing.
 */
public class StartupInitializer {
    private static Application sApplication;

    public static synchronized void initialize(Application application) {
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        DataProvider.init(application);
        DownloadSettings.init(application);
        DownloadManager.init(application);
        BookmarkStore.init(application);
        ScheduledNotificationManagerProvider.init(application);
    }
}
