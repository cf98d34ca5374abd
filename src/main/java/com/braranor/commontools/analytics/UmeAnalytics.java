/*
 * Writes each event and its bundle to logcat at info level under the tag UmeAnalytics; nothing
 * else is done with it.
 */
package com.braranor.commontools.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class UmeAnalytics {

    /** Logs the event with its parameters. */
    public static void logEvent(Context context, String event, Bundle params) {
        // The bundle goes through string concatenation, so a null one prints as null rather than
        // failing.
        Log.i("UmeAnalytics", event + " " + params);
    }
}
