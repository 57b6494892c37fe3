/*
 * Refreshes the current user for the user center. load reads the stored token, requests the user
 * info with it and saves any returned user through UserHelper. The view gets one onGetUserInfo
 * call per load: the user on success, or null on a failed response or an error. The view must
 * therefore handle null.
 */
package com.velvibex.overseas.micasdk.ui.usercenter;

import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * 用户中心：刷新当前用户信息
 */
public class UserCenterP extends BasePresenter<IUserCenterView> {

    @Override
    public void load() {
        // The token is read from storage on each load, so a token saved after the last load is the
        // one used.
        String token = UserHelper.getInstance().getToken(getActivity());
        ApiClientAccount.getInstance().getUserInfo(getFragment(), token).subscribe(new ObserverImpl<Response<User>>(getActivity(), false, false) {
            @Override
            protected void onResSuccess(Response<User> r) {
                User user = r.getData();
                // A successful response without data still reaches the view as null, like a
                // failure, and the stored user is left unchanged.
                if (user != null) {
                    UserHelper.getInstance().saveUser(getActivity(), user);
                }
                getView().onGetUserInfo(user);
            }

            @Override
            protected void onResFail(Response<User> r) {
                getView().onGetUserInfo(null);
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onGetUserInfo(null);
            }
        });
    }
}
