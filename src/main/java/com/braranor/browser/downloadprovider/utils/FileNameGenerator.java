/*
 * Guesses a download's file name from its URL, Content-Disposition header and MIME type, all by
 * Android's URLUtil.
 */
package com.braranor.browser.downloadprovider.utils;

import android.webkit.URLUtil;

public class FileNameGenerator {

    public static String guessFileName(String url, String contentDisposition, String mimetype) {
        return URLUtil.guessFileName(url, contentDisposition, mimetype);
    }
}
