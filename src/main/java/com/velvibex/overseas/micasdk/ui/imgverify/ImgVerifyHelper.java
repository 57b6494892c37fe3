/*
 * Decides from a server response whether an email-sending or account action needs an image
 * verification step, and if so shows an ImgVerifyDialog and re-sends the same request with the
 * code the user enters. checkAndIfNeedImgVerify is the entry point; it stores the fragment, its
 * activity and the caller's callback in fields of the shared singleton, then showImgVerifyDialog
 * and verifyImgCode read those fields. Because the fields are overwritten on every check, the most
 * recent caller's screen and callback receive all later dialog and network events. Every UI step
 * first checks that the stored activity and fragment are still usable and silently stops
 * otherwise.
 */
package com.velvibex.overseas.micasdk.ui.imgverify;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 图形验证码工具类
 */
public class ImgVerifyHelper {

    public enum ImgVerifyType{
        REGISTER_SUNBORN_ID,
        REGISTER_SUNBORN_ID_RESEND_EMAIL,
        CHANGE_OR_RESET_PSW,
        SEND_DELETE_VERIFY_MAIL,
        THIRD_DELETE_MAIL,
        GUEST_BIND_EXIST_ACCOUNT,
        GUEST_BIND_NEW_ACCOUNT,
        THIRD_BIND_NEW_ACCOUNT,
    }

    public enum ParamsKey{
        EMAIL,
        PSW,
        SUNBORN_ID,
        GUEST_TOKEN,
    }

    /**
     * Holder idiom: INSTANCE is created lazily and once, when getInstance first touches this
     * class, with JVM class initialization making it thread-safe.
     */
    private static class SingleHolder{
        private static final ImgVerifyHelper INSTANCE=new ImgVerifyHelper();
    }

    public static ImgVerifyHelper getInstance(){
        return SingleHolder.INSTANCE;
    }

    /**
     * Weak references so a dialog or pending request held by the singleton does not keep a closed
     * screen alive; they are read through isBaseActivityValid and isBaseFragmentValid before each
     * use.
     */
    private WeakReference<BaseFragment> baseFragmentWeakReference;
    private WeakReference<BaseActivity> baseActivityWeakReference;
    /**
     * Shared across calls: the dialog's success and cancel handlers read this field at event time,
     * not the value passed when the dialog was built.
     */
    private ImgVerifyHelper.OnSendEmailStateCallback onSendEmailStateCallback;

    private ImgVerifyHelper() {
    }

    public void checkAndIfNeedImgVerify(ImgVerifyType imgVerifyType, BaseFragment baseFragment,
                                        Map<ParamsKey,String> paramsKeyStringMap, Response<JsonObject> response,
                                        ImgVerifyHelper.OnSendEmailStateCallback onSendEmailStateCallback){
        // Stored before the fragment check, so an invalid fragment replaces the old callback yet
        // returns without notifying the caller at all.
        this.onSendEmailStateCallback=onSendEmailStateCallback;
        if(baseFragment==null||baseFragment.getActivity()==null||!(baseFragment.getActivity() instanceof BaseActivity)){
            return;
        }
        baseFragmentWeakReference=new WeakReference<>(baseFragment);
        baseActivityWeakReference=new WeakReference<>((BaseActivity)baseFragment.getActivity());
        try {
            // Code 0 means the request went through without verification; 21010 means the server
            // wants an image code and carries the challenge in its data; any other code is a
            // failure reported with the server's message.
            if(response.getCode()==0){
                onSendEmailStateCallback.onSendSuccess();
            }
            else if (response.getCode()==21010){
                // A 21010 response whose data parses to null is treated as a failure with no
                // message.
                ImgVerifyData imgVerifyData= InterfaceImplHelper.GSON.fromJson(response.getData(), ImgVerifyData.class);
                if(imgVerifyData==null){
                    onSendEmailStateCallback.onFail(null);
                    return;
                }
                showImgVerifyDialog(imgVerifyType,paramsKeyStringMap,imgVerifyData);
            }
            else {
                onSendEmailStateCallback.onFail(response.getMsg());
            }
        }catch (Exception e){
            e.printStackTrace();
            onSendEmailStateCallback.onFail(null);
        }
    }

    private void showImgVerifyDialog(final ImgVerifyType imgVerifyType, final Map<ParamsKey,String> paramsKeyStringMap,
                                     ImgVerifyData imgVerifyData){
        // The activity may have finished between the first response and this call, so the dialog
        // is only built for a live, visible screen.
        if(!isBaseActivityValid(baseActivityWeakReference)||!isBaseFragmentValid(baseFragmentWeakReference)){
            return;
        }
        ImgVerifyDialog imgVerifyDialog=new ImgVerifyDialog(baseActivityWeakReference.get(),
                R.style.CommonTransHalfDialog);
        imgVerifyDialog.setOnCallback(new ImgVerifyDialog.OnImgVerifyDialogCallback() {
            @Override
            public void onToCheckImgVerifyCode(int imgCode, ImgVerifyDialog.OnCheckXCallback onCheckXCallback) {
                verifyImgCode(imgVerifyType,paramsKeyStringMap,imgCode,onCheckXCallback);
            }

            @Override
            public void onImgVerifySuccess() {
                if(onSendEmailStateCallback!=null){
                    onSendEmailStateCallback.onSendSuccess();
                }
            }

            @Override
            public void onImgVerifyCancel() {
                if(onSendEmailStateCallback!=null){
                    onSendEmailStateCallback.onCancel();
                }
            }
        });
        imgVerifyDialog.show(imgVerifyData);
        // Fired after show, so the caller learns the request is now waiting on the user rather
        // than finished.
        if(this.onSendEmailStateCallback!=null){
            this.onSendEmailStateCallback.onNeedAndHadShowImgVerifyDialog();
        }
    }

    private void verifyImgCode(ImgVerifyType imgVerifyType,Map<ParamsKey,String> paramsKeyStringMap,
                               int imgCode, final ImgVerifyDialog.OnCheckXCallback onCheckXCallback){
        if(!isBaseActivityValid(baseActivityWeakReference)||!isBaseFragmentValid(baseFragmentWeakReference)){
            return;
        }
        // With no network the message dialog is shown and onCheckXCallback is not called, leaving
        // the image dialog as it was.
        if(!NetU.isNetOK(baseActivityWeakReference.get())){
            baseActivityWeakReference.get().getMsgDialog().show(
                    baseActivityWeakReference.get().getString(R.string.mts_need_check_net_setting));
            return;
        }
        // The password is sent as an MD5 hash and only when present and non-empty; otherwise null
        // goes to the request, which is what the email-only cases expect.
        String pswEncyMd5=null;
        if(paramsKeyStringMap.containsKey(ParamsKey.PSW)){
            if(StringU.isNotNullOrEmpty(paramsKeyStringMap.get(ParamsKey.PSW))){
                pswEncyMd5=MD5U.encrypt(paramsKeyStringMap.get(ParamsKey.PSW));
            }
        }
        ObserverImpl<Response<JsonObject>> observer=new ObserverImpl<Response<JsonObject>>(
                baseActivityWeakReference.get(),false,false,false){
            @Override
            protected void onResSuccess(Response<JsonObject> jsonObjectResponse) {
                // Each response handler repeats the validity check because the screen can close
                // while the request is in flight.
                if(!isBaseActivityValid(baseActivityWeakReference)||!isBaseFragmentValid(baseFragmentWeakReference)){
                    return;
                }
                try {
                    if(jsonObjectResponse.getCode()==0){
                        onCheckXCallback.onCheckPass();
                    }
                    else if (jsonObjectResponse.getCode()==21010){
                        ImgVerifyData imgVerifyData= InterfaceImplHelper.GSON.fromJson(jsonObjectResponse.getData(), ImgVerifyData.class);
                        onCheckXCallback.onCheckRejectedOrGetNewImgVerifyData(imgVerifyData);
                    }
                    else {
                        // Any other code is final: the dialog closes and the server's message is
                        // shown instead.
                        onCheckXCallback.onNeedCloseDialog();
                        baseActivityWeakReference.get().getMsgDialog().show(jsonObjectResponse.getMsg());
                    }
                }catch (Exception e){
                    // A parse or callback error keeps the dialog open but asks it to refresh, plus
                    // a generic service error.
                    e.printStackTrace();
                    onCheckXCallback.onNeedRefreshDialog();
                    baseActivityWeakReference.get().getMsgDialog().show(baseActivityWeakReference.get().getString(
                            R.string.mts_service_error));
                }
            }

            @Override
            protected void onResFail(Response<JsonObject> jsonObjectResponse) {
                if(!isBaseActivityValid(baseActivityWeakReference)||!isBaseFragmentValid(baseFragmentWeakReference)) {
                    return;
                }
                // Transport or server failures also refresh the dialog rather than close it, so
                // the user can try a new code.
                onCheckXCallback.onNeedRefreshDialog();
                baseActivityWeakReference.get().getMsgDialog().show(baseActivityWeakReference.get().getString(
                        R.string.mts_service_error));
            }

            @Override
            protected void onReqError(Throwable e) {
                if(!isBaseActivityValid(baseActivityWeakReference)||!isBaseFragmentValid(baseFragmentWeakReference)) {
                    return;
                }
                onCheckXCallback.onNeedRefreshDialog();
                baseActivityWeakReference.get().getMsgDialog().show(baseActivityWeakReference.get().getString(
                        R.string.mts_service_error));
            }
        };
        // The type chosen by the caller picks the endpoint; the map must hold the keys that
        // endpoint reads, and missing keys are passed on as null.
        switch (imgVerifyType){
            case REGISTER_SUNBORN_ID:
                ApiClientOther.getInstance().registerSunbornId(baseFragmentWeakReference.get(),
                        paramsKeyStringMap.get(ParamsKey.EMAIL),pswEncyMd5,imgCode).subscribe(observer);
                break;
            case REGISTER_SUNBORN_ID_RESEND_EMAIL:
                ApiClientOther.getInstance().registerSunbornIdResendEmail(baseFragmentWeakReference.get(),
                        paramsKeyStringMap.get(ParamsKey.EMAIL),imgCode).subscribe(observer);
                break;
            case CHANGE_OR_RESET_PSW:
                ApiClientOther.getInstance().changeOrResetPsw(baseFragmentWeakReference.get(),
                        paramsKeyStringMap.get(ParamsKey.EMAIL),pswEncyMd5,imgCode).subscribe(observer);
                break;
            case SEND_DELETE_VERIFY_MAIL:
                ApiClientOther.getInstance().sendDeleteVerifyMail(baseFragmentWeakReference.get(),
                        paramsKeyStringMap.get(ParamsKey.EMAIL),imgCode).subscribe(observer);
                break;
            case THIRD_DELETE_MAIL:
                // SUNBORN_ID must be a decimal number string; Long.parseLong throws on null or
                // anything else, and that exception is not caught in this method.
                ApiClientOther.getInstance().thirdDeleteMail(baseFragmentWeakReference.get(),
                        Long.parseLong(paramsKeyStringMap.get(ParamsKey.SUNBORN_ID)),
                        paramsKeyStringMap.get(ParamsKey.EMAIL),imgCode).subscribe(observer);
                break;
            case GUEST_BIND_EXIST_ACCOUNT:
                ApiClientAccount.getInstance().guestBindExistAccount(baseFragmentWeakReference.get(),
                        paramsKeyStringMap.get(ParamsKey.EMAIL),imgCode).subscribe(observer);
                break;
            case GUEST_BIND_NEW_ACCOUNT:
                ApiClientAccount.getInstance().guestBindNewAccount(baseFragmentWeakReference.get(),
                        paramsKeyStringMap.get(ParamsKey.GUEST_TOKEN),paramsKeyStringMap.get(ParamsKey.EMAIL),
                        pswEncyMd5,imgCode).subscribe(observer);
                break;
            case THIRD_BIND_NEW_ACCOUNT:
                ApiClientAccount.getInstance().thirdBindNewAccount(baseFragmentWeakReference.get(),
                        paramsKeyStringMap.get(ParamsKey.EMAIL),pswEncyMd5,imgCode).subscribe(observer);
                break;
            // Every enum constant has a case, so this branch sends nothing.
            default:
                break;
        }
    }

    /**
     * Usable only while the reference is set, the activity not yet collected, and it is neither
     * finishing nor destroyed.
     */
    private boolean isBaseActivityValid(WeakReference<BaseActivity> baseActivityWeakReference){
        return baseActivityWeakReference!=null&&baseActivityWeakReference.get()!=null
                &&!baseActivityWeakReference.get().isFinishing()
                &&!baseActivityWeakReference.get().isDestroyed();
    }

    /**
     * Requires the fragment to be visible, so a fragment that is merely hidden or in the back
     * stack also stops the flow.
     */
    private boolean isBaseFragmentValid(WeakReference<BaseFragment> baseFragmentWeakReference){
        return baseFragmentWeakReference!=null&&baseFragmentWeakReference.get()!=null
               &&baseFragmentWeakReference.get().isVisible();
    }

    /**
     * Outcome of the whole send flow for the caller: dialog shown, user cancelled, sent
     * successfully, or failed with an optional message, null when none is available.
     */
    public interface OnSendEmailStateCallback{
        void onNeedAndHadShowImgVerifyDialog();
        void onCancel();
        void onSendSuccess();
        void onFail(String msg);
    }
}
