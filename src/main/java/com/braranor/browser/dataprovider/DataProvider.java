/*
 * Builds one instance of each data provider from the application context during init and hands out
 * those same instances. getInstance() returns null until init has run. Callers such as
 * CoverServerAdapter reach stored settings through these getters.
 */
package com.braranor.browser.dataprovider;

import android.content.Context;

import com.braranor.browser.dataprovider.backgroundnew.HomeBgProvider;
import com.braranor.browser.dataprovider.backgroundnew.IHomeBgProvider;

/**
 * The app's stored settings and data, one provider each. Set up by StartupInitializer.
 */
public class DataProvider {
    private static DataProvider sInstance;

    private final PrivacySpaceProvider mPrivacySpaceProvider;
    private final IVideoProvider mVideoProvider;
    private final IHomeBgProvider mHomeBgProvider;
    private final AppSettings mAppSettings;

    /**
     * Each provider opens its own preferences or resources, so the order of construction has no
     * effect.
     */
    private DataProvider(Context context) {
        mPrivacySpaceProvider = new PrivacySpaceProvider(context);
        mVideoProvider = new VideoProvider(context);
        mHomeBgProvider = new HomeBgProvider(context);
        mAppSettings = new AppSettings(context);
    }

    /**
     * A repeated call replaces the instance and every provider in it.
     */
    public static synchronized void init(Context context) {
        sInstance = new DataProvider(context.getApplicationContext());
    }

    public static DataProvider getInstance() {
        return sInstance;
    }

    public PrivacySpaceProvider getPrivacySpaceProvider() {
        return mPrivacySpaceProvider;
    }

    public IVideoProvider getIVideoProvider() {
        return mVideoProvider;
    }

    public IHomeBgProvider getHomeBgProvider() {
        return mHomeBgProvider;
    }

    public AppSettings getAppSettings() {
        return mAppSettings;
    }
}
