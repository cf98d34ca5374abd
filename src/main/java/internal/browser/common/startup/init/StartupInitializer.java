package internal.browser.common.startup.init;

import android.app.Application;

/**
 * App-wide setup of the singletons the app uses. Safe to call more than once.
 */
public class StartupInitializer {
    private static boolean sInitialized;

    public static synchronized void initialize(Application application) {
        if (sInitialized) {
            return;
        }
        sInitialized = true;
    }
}
