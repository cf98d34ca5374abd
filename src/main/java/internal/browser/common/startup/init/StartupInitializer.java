package internal.browser.common.startup.init;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.braranor.bookmark.data.BookmarkStore;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.notify.DownloadReceiver;
import com.braranor.browser.downloadprovider.settings.DownloadSettings;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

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
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
        DataProvider.init(application);
        DownloadSettings.init(application);
        DownloadManager.init(application);
        BookmarkStore.init(application);
        ScheduledNotificationManagerProvider.init(application);
        // From N on a manifest receiver gets no connectivity change: downloads waiting for the
        // network are requeued by the reconnect action instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            application.getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            application.sendBroadcast(new Intent(application, DownloadReceiver.class)
                                    .setAction("com.braranor.mini.download.action_reconnect"));
                        }
                    });
        }
    }
}
