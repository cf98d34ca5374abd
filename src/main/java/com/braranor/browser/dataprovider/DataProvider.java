package com.braranor.browser.dataprovider;

import android.content.Context;

/**
 * The app's stored settings and data, one provider each. Set up by StartupInitializer.
 */
public class DataProvider {
    private static DataProvider sInstance;

    private final PrivacySpaceProvider mPrivacySpaceProvider;
    private final IVideoProvider mVideoProvider;

    private DataProvider(Context context) {
        mPrivacySpaceProvider = new PrivacySpaceProvider(context);
        mVideoProvider = new VideoProvider(context);
    }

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
}
