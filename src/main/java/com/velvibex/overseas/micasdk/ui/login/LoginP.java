/*
 * Presenter behind the login pages. emailLogin, guestLogin and tokenLogin each check the network
 * first. Each then builds its ApiClientAccount request with an MD5 of the password, the cached
 * device id or the token, and hands it to login. login subscribes: a success saves the user and
 * then calls onLoginSuccess, while a failed response or a request error calls onLoginFailed.
 * Without network, isNetOK shows a message and calls onLoginFailed itself.
 */
package com.velvibex.overseas.micasdk.ui.login;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.cache.SDKRuntimeCache;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

import io.reactivex.Observable;

/**
 * 登录: e-mail, guest (this device) and stored token. A success stores the user and its token
 * before the view hears of it; ObserverImpl closes the activity's loading dialog (also the one
 * GoogleLoginTool left showing) and shows a failure's message.
 */
public class LoginP extends BasePresenter<ILoginView> {

    /**
     * A failure response with this code makes login clear the stored user.
     */
    private static final int CODE_TOKEN_INVALID = 10004;

    @Override
    public void load() {

    }

    public void emailLogin(String email, String pw) {
        // Without network no request is built; isNetOK has already shown a message and told the
        // view.
        if (isNetOK())
            login(ApiClientAccount.getInstance().emailLogin(getFragment(), email, MD5U.encrypt(pw)));
    }

    public void guestLogin() {
        if (isNetOK())
            login(ApiClientAccount.getInstance().guestLogin(getFragment(), SDKRuntimeCache.getDeviceId()));
    }

    public void tokenLogin(String token) {
        if (isNetOK())
            login(ApiClientAccount.getInstance().tokenLogin(getFragment(), token));
    }

    private boolean isNetOK() {
        if (NetU.isNetOK(getActivity()))
            return true;
        // This message and the failure call make the no-network case look to the view like any
        // other failed login.
        getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
        getView().onLoginFailed();
        return false;
    }

    protected void login(Observable<Response<User>> request) {
        // Captured when the request starts, so saving and clearing the user use that activity even
        // if the callbacks come later.
        final BaseActivity activity = getActivity();
        request.subscribe(new ObserverImpl<Response<User>>(activity, true, true) {
            @Override
            protected void onResSuccess(Response<User> r) {
                // Saved before the view check, so the login is kept even when the page is already
                // gone.
                UserHelper.getInstance().saveUser(activity, r.getData());
                if (getView() != null)
                    getView().onLoginSuccess(r.getData());
            }

            @Override
            protected void onResFail(Response<User> r) {
                // A rejected token is dropped, so the next login shows the login choices.
                if (r.getCode() == CODE_TOKEN_INVALID)
                    UserHelper.getInstance().clearUser(activity);
                onFailed();
            }

            @Override
            protected void onReqError(Throwable e) {
                onFailed();
            }

            // Shared by both failure paths, and it skips the view when none is attached.
            private void onFailed() {
                if (getView() != null)
                    getView().onLoginFailed();
            }
        });
    }
}
