/*
 * Queues runnables on the main looper, at once or after a delay in milliseconds. Each call makes a
 * fresh Handler, so callers get no handle for cancelling.
 */
package com.braranor.commontools.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {
    public static void postOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postOnMainThreadDelay(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}
