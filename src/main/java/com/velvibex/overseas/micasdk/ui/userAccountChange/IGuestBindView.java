package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

/**
 * Callbacks for guest binds: one success and one fail each for a new account and for an existing
 * account.
 */
public interface IGuestBindView extends IBaseView {
    void onGuestBindANewSuccess();

    void onGuestBindANewFail();

    void onGuestBindExistSuccess();

    void onGuestBindExistFail();
}
