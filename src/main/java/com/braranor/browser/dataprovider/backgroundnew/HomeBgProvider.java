/*
 * Serves the home background's data from the home_bg preferences. The covers' JSON comes from the
 * stored value, or else from the raw resource shipped with the app. The chosen cover mode is read
 * and written under its own key.
 */
package com.braranor.browser.dataprovider.backgroundnew;

import android.content.Context;
import android.content.SharedPreferences;

import com.braranor.browser.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the covers' JSON (by default the one the app ships) and the chosen cover in
 * SharedPreferences.
 */
public class HomeBgProvider implements IHomeBgProvider {
    private final Context mContext;
    private final SharedPreferences mPrefs;

    public HomeBgProvider(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("home_bg", Context.MODE_PRIVATE);
    }

    @Override
    public String getBgOriginJsonData() {
        // A stored JSON wins; the resource is read only when none has been stored, and the result
        // is not cached.
        String json = mPrefs.getString("origin_json", null);
        if (json != null) {
            return json;
        }
        try (InputStream in = mContext.getResources().openRawResource(R.raw.home_bg)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // On a read failure this returns an empty JSON array, so callers can parse it as a
            // list with no covers.
            return "[]";
        }
    }

    @Override
    public String getCoverSelectedMode() {
        return mPrefs.getString("cover_mode", "UnKnow");
    }

    @Override
    public void setCoverSelectedMode(String mode) {
        // apply() writes to disk later, but the next get reads the new value at once.
        mPrefs.edit().putString("cover_mode", mode).apply();
    }
}
