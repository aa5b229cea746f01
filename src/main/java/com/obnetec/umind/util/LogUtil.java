/*
 * Writes error messages to the Android log, under a given tag or UMind; a null message is logged
 * as the text null.
 */
package com.obnetec.umind.util;

import android.util.Log;

/**
 * Error log.
 */
public class LogUtil {
    private static final String TAG = "UMind";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
