/*
 * Writes debug, warning and error messages to the Android log, turning any message into text with
 * String.valueOf.
 */
package com.obnetec.umind.util;

import android.util.Log;

/**
 * The app's log.
 */
public class LogUtils {
    private static final String TAG = "UMind";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        // A Throwable is logged under UMind with its message and stack trace; anything else as its
        // string form.
        if (msg instanceof Throwable) {
            Log.e(TAG, ((Throwable) msg).getMessage(), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
