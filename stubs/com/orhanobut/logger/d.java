package com.orhanobut.logger;

import android.util.Log;

/**
 * Stand-in for the Logger library's debug call under its obfuscated name (com.orhanobut.logger.d);
 * hands on to android.util.Log.
 */
public class d {

    public static void a(String message, Object... args) {
        Log.d("Logger", args.length == 0 ? message : String.format(message, args));
    }
}
