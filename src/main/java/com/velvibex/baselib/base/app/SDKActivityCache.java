package com.velvibex.baselib.base.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Weak references to the SDK activities and the game activity, so they can be finished together.
 */
public class SDKActivityCache {

    // internal class for singleton
    private static class Singleton {
        private static final SDKActivityCache INSTANCE = new SDKActivityCache();
    }

    public static SDKActivityCache getInstance() {
        return Singleton.INSTANCE;
    }

    private final List<WeakReference<Activity>> wrActivities = new ArrayList<>();

    public void addActivity(Activity activity) {
        for (WeakReference<Activity> wr : wrActivities) {
            if (wr.get() == activity) {
                return;
            }
        }
        wrActivities.add(new WeakReference<>(activity));
    }

    /** Removes only the entries whose activity is gone (collected or destroyed). */
    public void clearWrActivities() {
        Iterator<WeakReference<Activity>> it = wrActivities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isDestroyed()) {
                it.remove();
            }
        }
    }

    public void finishActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = wrActivities.iterator();
        while (it.hasNext()) {
            if (it.next().get() == activity) {
                it.remove();
            }
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every cached activity, so the app closes. */
    public void exitApp() {
        for (WeakReference<Activity> wr : wrActivities) {
            Activity a = wr.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        wrActivities.clear();
    }
}
