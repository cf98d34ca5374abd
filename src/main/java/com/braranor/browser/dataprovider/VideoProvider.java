package com.braranor.browser.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The video player's records, one a video URL or path, kept in SharedPreferences.
 */
class VideoProvider implements IVideoProvider {
    private final SharedPreferences mPrefs;

    VideoProvider(Context context) {
        mPrefs = context.getSharedPreferences("video_player", Context.MODE_PRIVATE);
    }

    @Override
    public void deleteVideoPlayer(String url) {
        mPrefs.edit().remove(url).apply();
    }
}
