package com.velvibex.overseas.micasdk.base;

/**
 * Page with one presenter; the fragment itself is the presenter's view.
 */
public abstract class BaseBindPFragment extends BaseFragment {

    public abstract BasePresenter initPresenter();

    @Override
    void bindPresenters() {
        initPresenter().attach(activity, this, (IBaseView) this);
    }
}
