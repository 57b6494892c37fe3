package com.velvibex.baselib.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityU {

    /** True only for a live activity: not null, not finishing, not destroyed. */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(WeakReference<Activity> wrActivity) {
        return wrActivity != null && isActivityValid(wrActivity.get());
    }
}
