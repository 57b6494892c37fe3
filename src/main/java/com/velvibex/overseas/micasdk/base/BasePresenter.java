/*
 * attach stores the activity, fragment and view as weak references; each getter returns null
 * before attach or once its object has been collected, so callers must check the result.
 */
package com.velvibex.overseas.micasdk.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Presenter bound by its fragment (BaseBindPFragment / BaseMultiplePFragment) before loadData.
 * Activity, fragment and view are held weakly.
 */
public abstract class BasePresenter<V extends IBaseView> {

    protected WeakReference<Activity> wrActivity;
    private WeakReference<BaseFragment> wrFragment;
    private WeakReference<V> wrView;

    public void attach(BaseActivity activity, BaseFragment fragment, V view) {
        wrActivity = new WeakReference<>(activity);
        wrFragment = new WeakReference<>(fragment);
        wrView = new WeakReference<>(view);
    }

    public V getView() {
        return wrView == null ? null : wrView.get();
    }

    public BaseActivity getActivity() {
        // attach only ever stores a BaseActivity here, so the cast holds for any reference attach
        // has set.
        return wrActivity == null ? null : (BaseActivity) wrActivity.get();
    }

    public BaseFragment getFragment() {
        return wrFragment == null ? null : wrFragment.get();
    }

    public abstract void load();
}
