/*
 * Reads the app's settings from the app_settings preferences; night mode is off until a value is
 * stored.
 */
package com.braranor.browser.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings.
 */
public class AppSettings {
    private final SharedPreferences mPrefs;

    AppSettings(Context context) {
        mPrefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public boolean isNightMode() {
        return mPrefs.getBoolean("night_mode", false);
    }
}
