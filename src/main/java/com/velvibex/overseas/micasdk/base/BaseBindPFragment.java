package com.velvibex.overseas.micasdk.base;

/**
 * Page with one presenter; the fragment itself is the presenter's view.
 */
public abstract class BaseBindPFragment extends BaseFragment {

    public abstract BasePresenter initPresenter();

    @Override
    void bindPresenters() {
        BasePresenter presenter = initPresenter();
        if (presenter != null) {
            presenter.attach(activity, this, (IBaseView) this);
        }
    }
}
