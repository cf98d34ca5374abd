/*
 * Colours the status bar and chooses light or dark icons for it, either from the caller or from
 * the colour's brightness.
 */
package com.braranor.commontools.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class StatusBarUtils {

    /**
     * A fully transparent colour counts as light, so the icons turn dark.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // A light bar gets dark icons so they stay readable.
        setStatusBarColor(activity, color, Color.alpha(color) == 0 || isLight(color));
    }

    public static void setStatusBarColor(Activity activity, int color, boolean darkIcons) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is set or cleared; other system UI flags keep their
            // values. Before API 23 the icons are left as they are.
            flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    private static boolean isLight(int color) {
        // Weighted brightness of 0–255 channels, scaled by 1000. White gives 255 × 1000 = 255000,
        // which is above 128000 and so light. Grey 128 gives exactly 128000, which is not greater
        // and so dark.
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
    }
}
