package com.velvibex.cs.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Presenter base of the CS screens. The screen attaches itself, then calls load().
 */
public abstract class BasePresenter<V> {

    private WeakReference<Activity> wrActivity;
    private WeakReference<V> wrView;

    public void attach(Activity activity, V view) {
        wrActivity = new WeakReference<>(activity);
        wrView = new WeakReference<>(view);
    }

    public Activity getActivity() {
        return wrActivity == null ? null : wrActivity.get();
    }

    public V getView() {
        return wrView == null ? null : wrView.get();
    }

    public abstract void load();
}
