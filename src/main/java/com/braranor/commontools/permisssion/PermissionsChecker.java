package com.braranor.commontools.permisssion;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsChecker {

    /**
     * True when the storage permission is missing. From API 29 on the app's own external files
     * directory needs none.
     */
    public static boolean checkStoragePermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    public static void showStorageDialog(Activity activity, int requestCode) {
        showStorageDialog(activity, requestCode, false);
    }

    /**
     * Asks for the storage permission; the answer comes to the activity's
     * onRequestPermissionsResult with this request code. The system dialog follows the system's
     * own theme, so nightMode changes nothing here.
     */
    public static void showStorageDialog(Activity activity, int requestCode, boolean nightMode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
