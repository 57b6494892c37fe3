package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

/**
 * Callbacks for forget-password and change-password requests; each success callback carries the
 * email the mail was sent to.
 */
public interface IChangeOrForgetPswView extends IBaseView {
    void onForgetSuccess(String email);

    void onChangeSuccess(String email);

    void onForgetFail();

    void onChangeFail();
}
