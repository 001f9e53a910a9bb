/*
 * Writes error and warning messages to the Android log, all under the one tag "SME".
 */
package com.jalvetix.util;

import android.util.Log;

public final class Logger {

    private static final String TAG = "SME";

    private Logger() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
