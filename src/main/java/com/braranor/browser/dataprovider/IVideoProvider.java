package com.braranor.browser.dataprovider;

/**
 * What the video player keeps per video (its playback record).
 */
public interface IVideoProvider {
    void deleteVideoPlayer(String url);
}
