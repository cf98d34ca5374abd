package com.braranor.browser.downloadprovider.settings;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloads go: the app's download directory, and a private one for the privacy space.
 * Both paths end with the separator. Set up by StartupInitializer.
 */
public class DownloadSettings {
    private static DownloadSettings sInstance;

    private final Context mContext;

    private DownloadSettings(Context context) {
        mContext = context;
    }

    public static synchronized void init(Context context) {
        sInstance = new DownloadSettings(context.getApplicationContext());
    }

    public static DownloadSettings getInstance() {
        return sInstance;
    }

    public String getDownloadPath() {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return (dir != null ? dir : new File(mContext.getFilesDir(), "download")).getPath() + File.separator;
    }

    public String getPrivacyDownloadPath() {
        return new File(mContext.getFilesDir(), "privacy_download").getPath() + File.separator;
    }
}
