package com.braranor.browser.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current privacy space, kept in SharedPreferences. "0" is the normal space.
 */
public class PrivacySpaceProvider {
    private final SharedPreferences mPrefs;

    PrivacySpaceProvider(Context context) {
        mPrefs = context.getSharedPreferences("privacy_space", Context.MODE_PRIVATE);
    }

    public String getCurrentPrivacySpaceId() {
        return mPrefs.getString("current_id", "0");
    }
}
