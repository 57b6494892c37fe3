package com.velvibex.overseas.micasdk.base;

import java.util.List;

/**
 * Page with several presenters; the fragment implements every view interface they need.
 */
public abstract class BaseMultiplePFragment extends BaseFragment {

    public abstract List<BasePresenter> initPresenter();

    @Override
    void bindPresenters() {
        List<BasePresenter> presenters = initPresenter();
        if (presenters == null) {
            return;
        }
        for (BasePresenter presenter : presenters) {
            presenter.attach(activity, this, (IBaseView) this);
        }
    }
}
