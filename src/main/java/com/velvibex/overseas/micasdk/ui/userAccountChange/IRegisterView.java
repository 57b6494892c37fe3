package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

/**
 * Callbacks for registration, for resending the registration mail, and for the check for a guest
 * on the device; onIsGuestExist hands over that guest.
 */
public interface IRegisterView extends IBaseView {
    void onRegisterSuccess();

    void onRegisterFail();

    void onRegisterEmailResendSuccess();

    void onRegisterEmailResendFail();

    void onIsGuestExist(User guestUser);

    void onIsGuestNotExist();
}
