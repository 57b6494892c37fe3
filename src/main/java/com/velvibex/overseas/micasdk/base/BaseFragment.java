package com.velvibex.overseas.micasdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * SDK page: inflates layoutRId() into rootView, then runs the 4-arg onCreateView hook,
 * initViews, setViewsEvent and loadData in that order. Must live in a BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected BaseActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutRId(), container, false);
        activity = (BaseActivity) getActivity();
        onCreateView(inflater, container, savedInstanceState, rootView);
        bindPresenters();
        initViews();
        setViewsEvent();
        loadData();
        return rootView;
    }

    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {
    }

    /**
     * Presenter fragments bind their presenters here, before initViews and loadData.
     */
    void bindPresenters() {
    }

    protected abstract int layoutRId();

    protected abstract void initViews();

    protected abstract void setViewsEvent();

    protected abstract void loadData();
}
