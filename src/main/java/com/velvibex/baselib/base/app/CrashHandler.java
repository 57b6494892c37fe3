package com.velvibex.baselib.base.app;

import android.content.Context;
import android.util.Log;

/**
 * Process-wide uncaught-exception handler: logs the crash, then hands it to the handler that was
 * installed before, so the default crash behaviour still happens.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context.getPackageName());
        }
        return instance;
    }

    private final String packageName;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(String packageName) {
        this.packageName = packageName;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("mts_crash", "crash in " + packageName + " on thread " + t.getName(), e);
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
