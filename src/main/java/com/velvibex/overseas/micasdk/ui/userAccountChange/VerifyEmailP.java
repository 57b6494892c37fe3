/*
 * Binds an email to the account identified by openId and gameUserId, then stores the user the
 * server returns. load does nothing, so work starts only when the view calls bindVerifiedEmail.
 * That method checks the network first and then sends one request through ApiClientAccount. A
 * response that carries a user is saved through UserHelper and handed to the view as a success. A
 * response with no data, a failed response or a request error each end in onBindVerifyEmailFail.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * 绑定的邮箱是否已激活：已激活则完成绑定，并保存绑定后的用户
 */
public class VerifyEmailP extends BasePresenter<IVerifyEmailView> {
    @Override
    public void load() {

    }

    public void bindVerifiedEmail(String email, String openId, long gameUserId) {
        // Without a network the request is never sent and the view gets neither callback; the user
        // only sees the message dialog.
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        ApiClientAccount.getInstance().bindVerifiedEmail(getFragment(), email, openId, gameUserId).subscribe(new ObserverImpl<Response<User>>(getActivity(), true, true) {
            @Override
            protected void onResSuccess(Response<User> r) {
                User user = r.getData();
                // A successful response with no user counts as a failure, so
                // onBindVerifyEmailSuccess never receives null and nothing is saved.
                if (user == null) {
                    getView().onBindVerifyEmailFail();
                    return;
                }
                //BindEmailSuccFrag 读取保存的用户
                UserHelper.getInstance().saveUser(getActivity(), user);
                getView().onBindVerifyEmailSuccess(user);
            }

            @Override
            protected void onResFail(Response<User> r) {
                // A failed response leaves the stored user as it was.
                getView().onBindVerifyEmailFail();
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onBindVerifyEmailFail();
            }
        });
    }
}
