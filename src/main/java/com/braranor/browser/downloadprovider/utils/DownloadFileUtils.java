/*
 * Turns a download's URI into a file path and hands an apk path to the package installer.
 * getFilePath answers file URIs from the URI itself and content URIs with a MediaStore query.
 * installApk turns the path back into a URI through FileOpenHelper.
 */
package com.braranor.browser.downloadprovider.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.braranor.browser.downloadprovider.util.FileOpenHelper;

import java.io.File;

public class DownloadFileUtils {

    /**
     * The file path behind a file or content URI, or null when it has none.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // The query asks only for the DATA column, so the path is column 0. Try-with-resources
            // closes the cursor on every return. A null cursor or an empty result falls through to
            // null, and so does any other scheme.
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return null;
    }

    /** Hands the apk to the package installer. */
    public static void installApk(Context context, String path) {
        // The read-URI grant lets the installer open the file behind the URI, and NEW_TASK lets a
        // non-activity context start it.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileOpenHelper.getUriForFile(context, new File(path)),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
