/*
 * Logcat wrapper under one tag that writes only when debugMode or logcatEnabled is true; both
 * start false, so nothing is logged until a caller sets one of these public flags.
 */
package com.cy.yyjia.sdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "yyjia_sdk";
    public static boolean debugMode = false;
    public static boolean logcatEnabled = false;

    public static void debug(String msg) {
        if (debugMode || logcatEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (debugMode || logcatEnabled) {
            Log.e(TAG, msg);
        }
    }

    public static void log(String msg) {
        // Writes at debug level, with the same flag check as debug.
        debug(msg);
    }

    public static void logInfo(String msg) {
        if (debugMode || logcatEnabled) {
            Log.i(TAG, msg);
        }
    }
}
