package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

/**
 * Result of the email verification step: success carries the resulting user, and failure carries
 * nothing.
 */
public interface IVerifyEmailView extends IBaseView {
    void onBindVerifyEmailSuccess(User user);

    void onBindVerifyEmailFail();
}
