package com.velvibex.overseas.micasdk.base;

import java.util.List;

/**
 * Page with several presenters; the fragment implements every view interface they need.
 */
public abstract class BaseMultiplePFragment extends BaseFragment {

    public abstract List<BasePresenter> initPresenter();

    @Override
    void bindPresenters() {
        for (BasePresenter presenter : initPresenter()) {
            presenter.attach(activity, this, (IBaseView) this);
        }
    }
}
