/*
 * Writes debug, info, warning and error lines under the fixed tag "mts_logcat", and drops each one
 * unless the static isOpenLog flag is true.
 */
package com.velvibex.baselib.utils;

import android.util.Log;

/** Release-time log, silent until isOpenLog is set. */
public class LogCatU {

    private static final String TAG = "mts_logcat";
    /**
     * Public, static and mutable, so any caller can switch logging on or off at runtime for all
     * callers; it starts false.
     */
    public static boolean isOpenLog = false;

    public static void d(String msg) {
        if (isOpenLog) {
            // String.valueOf turns a null message into the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (isOpenLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (isOpenLog) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isOpenLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
