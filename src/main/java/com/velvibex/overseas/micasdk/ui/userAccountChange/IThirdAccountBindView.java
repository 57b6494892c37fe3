package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

/**
 * Success and fail callbacks for binding a third-party login to a new email account.
 */
public interface IThirdAccountBindView extends IBaseView {
    void onThirdAccountBindSuccess();

    void onThirdAccountBindFail();
}
