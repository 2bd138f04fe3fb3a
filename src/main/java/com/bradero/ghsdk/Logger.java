/*
 * Thin static wrappers that pass a tag and message to android.util.Log at info, debug or error
 * level.
 */
package com.bradero.ghsdk;

import android.util.Log;

/**
 * Writes to the Android log under the given tag.
 */
public class Logger {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Uses the exception's toString as the message, and passes the exception so its stack trace is
     * logged as well.
     */
    public static void error(String tag, Exception e) {
        Log.e(tag, e.toString(), e);
    }
}
