/*
 * Sends the two guest-bind requests and reports the outcome to an IGuestBindView. Each public
 * method first checks the network, showing a message and returning when it is down. It then builds
 * a map of its inputs for ImgVerifyHelper and passes the request to send. send subscribes and lets
 * ImgVerifyHelper decide from the response whether an image check is needed. A completed send maps
 * to the new- or existing-account success callback; a rejected response, a request error, a helper
 * failure or a cancel go to the matching fail callback. While the image dialog is showing, the
 * view is told nothing.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.ui.imgverify.ImgVerifyHelper;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 游客绑定（新账号 / 已有账号）
 */
public class GuestBindP extends BasePresenter<IGuestBindView> {
    @Override
    public void load() {

    }

    /**
     * 游客绑定新账号
     *
     * @param guestToken 游客的 token
     * @param pw         原始密码
     */
    public void guestBindaNewAccountRequest(String guestToken, String email, String pw) {
        if (!isNetOK()) {
            return;
        }
        Map<ImgVerifyHelper.ParamsKey, String> paramsMap = new HashMap<>();
        // The map holds the guest token and the raw password, not its hash, and goes to
        // ImgVerifyHelper together with the bind type.
        paramsMap.put(ImgVerifyHelper.ParamsKey.GUEST_TOKEN, guestToken);
        paramsMap.put(ImgVerifyHelper.ParamsKey.EMAIL, email);
        paramsMap.put(ImgVerifyHelper.ParamsKey.PSW, pw);
        // Only the request carries the MD5U hash of the password.
        send(ApiClientAccount.getInstance().guestBindNewAccount(getFragment(), guestToken, email, MD5U.encrypt(pw), -1),
                ImgVerifyHelper.ImgVerifyType.GUEST_BIND_NEW_ACCOUNT, paramsMap);
    }

    /**
     * 游客绑定已有账号
     */
    public void guestBindaExistAccountRequest(String email) {
        if (!isNetOK()) {
            return;
        }
        Map<ImgVerifyHelper.ParamsKey, String> paramsMap = new HashMap<>();
        // Binding an existing account sends only the email, so the map has no token and no
        // password.
        paramsMap.put(ImgVerifyHelper.ParamsKey.EMAIL, email);
        send(ApiClientAccount.getInstance().guestBindExistAccount(getFragment(), email, -1),
                ImgVerifyHelper.ImgVerifyType.GUEST_BIND_EXIST_ACCOUNT, paramsMap);
    }

    private boolean isNetOK() {
        // Shows the check-network message itself, so callers only need to return on false.
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return false;
        }
        return true;
    }

    private void send(Observable<Response<JsonObject>> observable, final ImgVerifyHelper.ImgVerifyType type,
                      final Map<ImgVerifyHelper.ParamsKey, String> paramsMap) {
        // Worked out once from the type, so every callback below picks the new- or
        // existing-account view method from it.
        final boolean isNew = type == ImgVerifyHelper.ImgVerifyType.GUEST_BIND_NEW_ACCOUNT;
        observable.subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), true, true, false) {
            @Override
            protected void onResSuccess(Response<JsonObject> r) {
                //info:check result & show img dialog if need
                ImgVerifyHelper.getInstance().checkAndIfNeedImgVerify(type, getFragment(), paramsMap, r, new ImgVerifyHelper.OnSendEmailStateCallback() {
                    @Override
                    public void onSendSuccess() {
                        // Reached only once ImgVerifyHelper reports the send as done, which can be
                        // after an image check the user has completed.
                        if (isNew)
                            getView().onGuestBindANewSuccess();
                        else
                            getView().onGuestBindExistSuccess();
                    }

                    @Override
                    public void onNeedAndHadShowImgVerifyDialog() {

                    }

                    @Override
                    public void onFail(String failMsg) {
                        // The message goes to the activity in wrActivity only while it is still
                        // alive, and a null failMsg falls back to the generic service error text;
                        // the fail callback runs either way.
                        if (wrActivity != null && wrActivity.get() != null)
                            ((BaseActivity) (wrActivity.get())).getMsgDialog().show(failMsg == null ? GuestBindP.this.getActivity().getString(R.string.mts_service_error) : failMsg);
                        onFailed();
                    }

                    @Override
                    public void onCancel() {
                        onFailed();
                    }
                });
            }

            @Override
            protected void onResFail(Response<JsonObject> r) {
                onFailed();
            }

            @Override
            protected void onReqError(Throwable e) {
                onFailed();
            }

            // Shared by every failure path, so each of them ends in one fail call to the view for
            // the kind of bind that was sent.
            private void onFailed() {
                if (isNew)
                    getView().onGuestBindANewFail();
                else
                    getView().onGuestBindExistFail();
            }
        });
    }
}
