/*
 * Binds the current third-party login to a new email and password and reports the result to an
 * IThirdAccountBindView. When the network is down the request is not sent and a message is shown.
 * Otherwise the hashed password is sent, and on a successful response ImgVerifyHelper decides
 * whether an image check must come first. Only a completed send reports success. A helper failure
 * shows its message or the generic service error, and then every failure path, cancel included,
 * reports fail.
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

/**
 * 三方账号绑定新邮箱账号
 */
public class ThirdAccountBindP extends BasePresenter<IThirdAccountBindView> {
    @Override
    public void load() {

    }

    /**
     * @param pw 原始密码
     */
    public void thirdBindRequest(final String email, final String pw) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        // The password goes out as its MD5U hash, while the map below keeps the raw password for
        // ImgVerifyHelper.
        ApiClientAccount.getInstance().thirdBindNewAccount(getFragment(), email, MD5U.encrypt(pw), -1).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), true, true, false) {
            @Override
            protected void onResSuccess(Response<JsonObject> r) {
                //info:check result & show img dialog if need
                Map<ImgVerifyHelper.ParamsKey, String> paramsMap = new HashMap<>();
                paramsMap.put(ImgVerifyHelper.ParamsKey.EMAIL, email);
                paramsMap.put(ImgVerifyHelper.ParamsKey.PSW, pw);
                ImgVerifyHelper.getInstance().checkAndIfNeedImgVerify(ImgVerifyHelper.ImgVerifyType.THIRD_BIND_NEW_ACCOUNT, getFragment(), paramsMap, r, new ImgVerifyHelper.OnSendEmailStateCallback() {
                    @Override
                    public void onSendSuccess() {
                        getView().onThirdAccountBindSuccess();
                    }

                    @Override
                    public void onNeedAndHadShowImgVerifyDialog() {

                    }

                    @Override
                    public void onFail(String failMsg) {
                        // A dead activity skips the message, but the fail callback still runs.
                        if (wrActivity != null && wrActivity.get() != null)
                            ((BaseActivity) (wrActivity.get())).getMsgDialog().show(failMsg == null ? ThirdAccountBindP.this.getActivity().getString(R.string.mts_service_error) : failMsg);
                        getView().onThirdAccountBindFail();
                    }

                    @Override
                    public void onCancel() {
                        getView().onThirdAccountBindFail();
                    }
                });
            }

            @Override
            protected void onResFail(Response<JsonObject> r) {
                getView().onThirdAccountBindFail();
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onThirdAccountBindFail();
            }
        });
    }
}
