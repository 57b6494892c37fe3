/*
 * Presenter for the registration flow with three requests: a guest existence check, registering a
 * sunbornId with a password, and resending the registration email. Each first checks the network
 * and, if it is down, shows a message dialog and returns without calling the view. The register
 * and resend requests hand a server success to ImgVerifyHelper, which may show an image check, and
 * then report through the view's success or fail callbacks. The guest check maps every outcome
 * onto onIsGuestExist or onIsGuestNotExist.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.ui.imgverify.ImgVerifyHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 **/
public class RegisterP extends BasePresenter<IRegisterView> {
    @Override
    public void load() {

    }

    /**
     * 游客已经被注册
     *
     * @param sunbornId
     * @param md5pswOri
     */
    public void isGuestExist(String sunbornId, String md5pswOri) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        String encryptedPsw = MD5U.encrypt(md5pswOri);
        ApiClientAccount.getInstance().isGuestExist(getFragment(), sunbornId, encryptedPsw)
                .subscribe(new ObserverImpl<Response<User>>(getActivity(), false, false) {
                    @Override
                    protected void onResSuccess(Response<User> r) {
                        // A success response means no existing account was found, so the view is
                        // told the guest does not exist.
                        getView().onIsGuestNotExist();
                    }

                    @Override
                    protected void onResFail(Response<User> r) {

                        //已注册
                        if (r.getCode() == 31008) {
                            // Only code 31008 with non-null user data reports an existing account.
                            // A 31008 without data, any other code and request errors all fall
                            // back to onIsGuestNotExist, so a failed check reads as not existing.
                            User user = r.getData();
                            if (user != null) {
                                getView().onIsGuestExist(user);
                            } else {
                                getView().onIsGuestNotExist();
                            }
                        } else {
                            getView().onIsGuestNotExist();
                        }
                    }

                    @Override
                    protected void onReqError(Throwable e) {

                        getView().onIsGuestNotExist();
                    }
                });
    }

    /**
     * 注冊账号
     *
     * @param sunbornId
     * @param psw
     */
    public void registerRequest(final String sunbornId, final String psw, boolean isShowLoading) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        // psw is hashed before sending, while the map below keeps the unhashed psw, so image
        // verification gets the value as the caller passed it.
        String encryptedPsw = MD5U.encrypt(psw);
        // isShowLoading is handed to the observer as its second argument, the slot that the resend
        // request fixes to true.
        ApiClientOther.getInstance().registerSunbornId(getFragment(), sunbornId, encryptedPsw, -1).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), isShowLoading, true,false) {
            @Override
            protected void onResSuccess(final Response<JsonObject> r) {
                //info:check result & show img dialog if need
                Map<ImgVerifyHelper.ParamsKey, String> paramsMap = new HashMap<>();
                paramsMap.put(ImgVerifyHelper.ParamsKey.EMAIL,sunbornId);
                paramsMap.put(ImgVerifyHelper.ParamsKey.PSW,psw);
                ImgVerifyHelper.getInstance().checkAndIfNeedImgVerify(ImgVerifyHelper.ImgVerifyType.REGISTER_SUNBORN_ID, getFragment(), paramsMap, r, new ImgVerifyHelper.OnSendEmailStateCallback() {
                    @Override
                    public void onSendSuccess() {
                        getView().onRegisterSuccess();
                    }

                    @Override
                    public void onNeedAndHadShowImgVerifyDialog() {

                    }

                    @Override
                    public void onFail(String failMsg) {

                        // The fail message is shown only while the weakly held activity is alive,
                        // with the generic service error standing in for a null failMsg;
                        // onRegisterFail runs either way.
                        if (wrActivity != null && wrActivity.get() != null)
                            ((BaseActivity)(wrActivity.get())).getMsgDialog().show(failMsg == null ? RegisterP.this.getActivity().getString(R.string.mts_service_error) : failMsg);

                        getView().onRegisterFail();
                    }

                    @Override
                    public void onCancel() {
                        getView().onRegisterFail();
                    }
                });
            }

            // Server failure and request errors report onRegisterFail without going through image
            // verification.
            @Override
            protected void onResFail(Response<JsonObject> r) {

                getView().onRegisterFail();
            }

            @Override
            protected void onReqError(Throwable e) {

                getView().onRegisterFail();
            }
        });
    }

    /**
     * 重发邮箱
     *
     * @param sunbornId
     */
    public void registerRequestResendEmail(final String sunbornId) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }
        // Resending sends only the sunbornId, with no password, and the verify map below carries
        // just the EMAIL key.
        ApiClientOther.getInstance().registerSunbornIdResendEmail(getFragment(), sunbornId, -1).subscribe(new ObserverImpl<Response<JsonObject>>(getActivity(), true, true,false) {
            @Override
            protected void onResSuccess(final Response<JsonObject> r) {
                //info:check result & show img dialog if need
                Map<ImgVerifyHelper.ParamsKey, String> paramsMap = new HashMap<>();
                paramsMap.put(ImgVerifyHelper.ParamsKey.EMAIL,sunbornId);
                ImgVerifyHelper.getInstance().checkAndIfNeedImgVerify(ImgVerifyHelper.ImgVerifyType.REGISTER_SUNBORN_ID_RESEND_EMAIL, getFragment(), paramsMap, r, new ImgVerifyHelper.OnSendEmailStateCallback() {
                    @Override
                    public void onSendSuccess() {
                        getView().onRegisterEmailResendSuccess();
                    }

                    @Override
                    public void onNeedAndHadShowImgVerifyDialog() {

                    }

                    @Override
                    public void onFail(String failMsg) {

                        // This follows the same rule as registration: the message appears only
                        // while the activity is alive, with generic text for a null failMsg, and
                        // then onRegisterEmailResendFail runs.
                        if (wrActivity != null && wrActivity.get() != null)
                            ((BaseActivity)(wrActivity.get())).getMsgDialog().show(failMsg == null ? RegisterP.this.getActivity().getString(R.string.mts_service_error) : failMsg);

                        getView().onRegisterEmailResendFail();
                    }

                    @Override
                    public void onCancel() {
                        getView().onRegisterEmailResendFail();
                    }
                });
            }

            // Server failure, request errors and a cancelled image check all report
            // onRegisterEmailResendFail.
            @Override
            protected void onResFail(Response<JsonObject> r) {

                getView().onRegisterEmailResendFail();
            }

            @Override
            protected void onReqError(Throwable e) {

                getView().onRegisterEmailResendFail();
            }
        });
    }

}
