package com.braranor.browser.downloadprovider.util;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileOpenHelper {

    /**
     * The active network's type (ConnectivityManager.TYPE_MOBILE is 0), or null when there is no
     * connection.
     */
    public static Integer getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : null;
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A content URI for the file, through the app's FileProvider. */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Opens the file in an app that views its type; false when no activity takes it.
     */
    public static boolean openFile(Context context, File file, String mime) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(getUriForFile(context, file), mime)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Offers the file to the apps that take a share. */
    public static void shareFile(Context context, String path, String fileName) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, getUriForFile(context, new File(path, fileName)))
                .setType("*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, fileName));
    }
}
