package com.braranor.browser.dataprovider.backgroundnew;

/**
 * The home background: the covers' JSON and which cover the user chose.
 */
public interface IHomeBgProvider {
    String getBgOriginJsonData();

    /** A server cover's name, "LocalOwner" for the user's own cover, or "UnKnow". */
    String getCoverSelectedMode();

    void setCoverSelectedMode(String mode);
}
