/*
 * Logs under a tag that init can replace, "mts" by default, and only while isOpenLog is true; d
 * and e take a format with arguments, while i and w take a plain message.
 */
package com.velvibex.baselib.utils;

import android.util.Log;

/** Tagged debug log, silent until isOpenLog is set. Formats with String.format only when args are given. */
public class LogU {

    /**
     * Static and overwritten by each init, so the last init call sets the tag for every later
     * line.
     */
    private static String tag = "mts";
    public static boolean isOpenLog = false;

    public static void init(String logTag) {
        tag = logTag;
    }

    private static String format(String fmt, Object... args) {
        // With no args the text is logged as it is, so a literal "%" passes through unchanged;
        // with args String.format applies and throws on a mismatch, e.g. d("%d", "x").
        return args == null || args.length == 0 ? String.valueOf(fmt) : String.format(fmt, args);
    }

    public static void d(String fmt, Object... args) {
        if (isOpenLog) {
            Log.d(tag, format(fmt, args));
        }
    }

    public static void e(String fmt, Object... args) {
        if (isOpenLog) {
            Log.e(tag, format(fmt, args));
        }
    }

    public static void i(String msg) {
        if (isOpenLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (isOpenLog) {
            Log.w(tag, String.valueOf(msg));
        }
    }
}
