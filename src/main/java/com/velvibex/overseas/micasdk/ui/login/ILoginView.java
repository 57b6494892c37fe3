/*
 * The login presenter reports back through these two methods: the logged-in user, or a failure.
 */
package com.velvibex.overseas.micasdk.ui.login;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

public interface ILoginView extends IBaseView {

    void onLoginSuccess(User user);

    void onLoginFailed();
}
