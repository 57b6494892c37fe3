/*
 * Presenter for changing or resetting a password: the two public entry points share one request
 * and differ only in which view callbacks report the outcome. The request checks the network,
 * hashes the password again with MD5U and calls changeOrResetPsw. A server success is passed to
 * ImgVerifyHelper, which may show an image check before the result arrives through its callback.
 * Server failure, request errors and a failed or cancelled check end in onChangeFail or
 * onForgetFail; with no network only a message dialog is shown and the view is not called.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.ui.imgverify.ImgVerifyHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改密码
 */
public class ChangeOrForgetP extends BasePresenter<IChangeOrForgetPswView> {
    @Override
    public void load() {

    }
    /**
     * 修改密码
     *
     * @param email
     * @param md5Psw
     */
    public void changePswRequest(String email, String md5Psw) {
        changeOrForgetPswRequest(false,email,md5Psw);
    }

    public void forgetPswRequest(final String email, final String md5Psw) {
        changeOrForgetPswRequest(true,email,md5Psw);
    }

    /**
     * 修改密码
     *
     * @param email
     * @param md5Psw
     */
    private void changeOrForgetPswRequest(final boolean isForgetPsw, final String email, final String md5Psw)
    {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        // md5Psw is hashed once more before sending, while the map passed to image verification
        // below keeps the unhashed md5Psw.
        String encryptedPsw = MD5U.encrypt(md5Psw);
        ApiClientOther.getInstance().changeOrResetPsw(getFragment(),email, encryptedPsw, -1).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), true, true,false) {
            @Override
            protected void onResSuccess(Response<JsonObject> r)
            {
                //info:check result & show img dialog if need
                Map<ImgVerifyHelper.ParamsKey, String> paramsMap = new HashMap<>();
                paramsMap.put(ImgVerifyHelper.ParamsKey.EMAIL,email);
                paramsMap.put(ImgVerifyHelper.ParamsKey.PSW,md5Psw);
                ImgVerifyHelper.getInstance().checkAndIfNeedImgVerify(ImgVerifyHelper.ImgVerifyType.CHANGE_OR_RESET_PSW, getFragment(), paramsMap, r, new ImgVerifyHelper.OnSendEmailStateCallback() {
                    @Override
                    public void onSendSuccess() {
                        // isForgetPsw picks the callback pair: true reports onForgetSuccess, false
                        // reports onChangeSuccess, both with the email.
                        if(isForgetPsw)
                            getView().onForgetSuccess(email);
                        else
                            getView().onChangeSuccess(email);
                    }

                    // Nothing is reported to the view here, so it gets neither success nor fail
                    // from this call.
                    @Override
                    public void onNeedAndHadShowImgVerifyDialog() {

                    }

                    @Override
                    public void onFail(String failMsg) {

                        // The message dialog is shown only while the weakly held activity is
                        // alive, using failMsg or the generic service error when it is null; the
                        // view's fail callback runs either way.
                        if (wrActivity != null && wrActivity.get() != null)
                            ((BaseActivity)(wrActivity.get())).getMsgDialog().show(failMsg == null ? ChangeOrForgetP.this.getActivity().getString(R.string.mts_service_error) : failMsg);

                        if(isForgetPsw)
                            getView().onForgetFail();
                        else
                            getView().onChangeFail();
                    }

                    @Override
                    public void onCancel() {

                        if(isForgetPsw)
                            getView().onForgetFail();
                        else
                            getView().onChangeFail();
                    }
                });
            }

            @Override
            protected void onResFail(Response<JsonObject> r)
            {
                // onResFail and onReqError skip image verification and report the fail callback
                // directly.
                if(isForgetPsw)
                    getView().onForgetFail();
                else
                    getView().onChangeFail();
            }
            @Override
            protected void onReqError(Throwable e)
            {
                if(isForgetPsw)
                    getView().onForgetFail();
                else
                    getView().onChangeFail();
            }
        });
    }

}
