/*
 * Writes MSDK log lines through android.util.Log under one tag, with one static method per level,
 * so the whole MSDK log can be filtered by that tag.
 */
package com.alretix.msdk.internal;

import android.util.Log;

/**
 * The MSDK's log, under the tag "MSDK".
 */
public final class Logger {
    private static final String TAG = "MSDK";

    private Logger() {
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
