/*
 * Lazily created singleton whose methods each build a JSON body with ApiClientBase.body and post
 * it to one ApiKeys path on the account base URL, returning an Observable that parses the reply as
 * a Response of User or of a raw JsonObject. Nothing is sent until the Observable is subscribed
 * to, and each subscription sends again.
 */
package com.velvibex.overseas.micasdk.repository.http;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.cache.SDKRuntimeCache;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

import io.reactivex.Observable;

/**
 * Account server (SDK_ACCOUNT_BASE_URL): logins, user info and e-mail binds. imgCode -1 means no
 * image-check answer yet.
 */
public class ApiClientAccount extends ApiClientBase {

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call; JVM class
     * initialisation makes this happen once.
     */
    private static class SingleHolder {
        private static final ApiClientAccount INSTANCE = new ApiClientAccount();
    }

    public static ApiClientAccount getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ApiClientAccount() {
        super(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);
    }

    /**
     * The fragment argument is not used by the login calls; they send only the values passed in.
     */
    public Observable<Response<User>> guestLogin(BaseFragment f, String deviceId) {
        return post(ApiKeys.GUEST_LOGIN, body(ApiKeys.DEVICE_ID, deviceId), User.class);
    }

    public Observable<Response<User>> emailLogin(BaseFragment f, String email, String pswMd5) {
        return post(ApiKeys.EMAIL_LOGIN, body(ApiKeys.EMAIL, email, ApiKeys.PASSWORD, pswMd5), User.class);
    }

    public Observable<Response<User>> tokenLogin(BaseFragment f, String token) {
        return post(ApiKeys.TOKEN_LOGIN, body(ApiKeys.TOKEN, token), User.class);
    }

    public Observable<Response<User>> thirdLogin(BaseFragment f, String platform, String thirdUserId, String thirdToken) {
        return post(ApiKeys.THIRD_LOGIN, body(ApiKeys.PLATFORM, platform, ApiKeys.THIRD_USER_ID, thirdUserId,
                ApiKeys.THIRD_TOKEN, thirdToken), User.class);
    }

    public Observable<Response<User>> getUserInfo(BaseFragment f, String token) {
        return post(ApiKeys.USER_INFO, body(ApiKeys.TOKEN, token), User.class);
    }

    /** Answers the bound user once the e-mail of a bind request was verified. */
    public Observable<Response<User>> bindVerifiedEmail(BaseFragment f, String email, String openId, long gameUserId) {
        // token(f) reads the stored token through the fragment's context, so a null fragment or
        // one without a context sends an empty token.
        return post(ApiKeys.BIND_VERIFIED_EMAIL, body(ApiKeys.TOKEN, token(f), ApiKeys.EMAIL, email,
                ApiKeys.OPEN_ID, openId, ApiKeys.GAME_USER_ID, gameUserId), User.class);
    }

    /** Code 31008 with the guest as data when this device already has a guest account. */
    public Observable<Response<User>> isGuestExist(BaseFragment f, String sunbornId, String encryptedPsw) {
        // The device id comes from SDKRuntimeCache, which is empty until setDeviceIdAfterInitSucc
        // has run, so an earlier call sends an empty deviceId.
        return post(ApiKeys.IS_GUEST_EXIST, body(ApiKeys.EMAIL, sunbornId, ApiKeys.PASSWORD, encryptedPsw,
                ApiKeys.DEVICE_ID, SDKRuntimeCache.getDeviceId()), User.class);
    }

    public Observable<Response<JsonObject>> guestBindExistAccount(BaseFragment f, String email, int imgCode) {
        // imgCode goes out as a JSON number, -1 included, because body keeps Number values as
        // numbers.
        return post(ApiKeys.GUEST_BIND_EXIST, body(ApiKeys.TOKEN, token(f), ApiKeys.EMAIL, email,
                ApiKeys.IMG_CODE, imgCode), JsonObject.class);
    }

    public Observable<Response<JsonObject>> guestBindNewAccount(BaseFragment f, String guestToken, String email, String pswMd5, int imgCode) {
        // Unlike the other bind calls, the token is the guestToken argument, not the stored one.
        return post(ApiKeys.GUEST_BIND_NEW, body(ApiKeys.TOKEN, guestToken, ApiKeys.EMAIL, email,
                ApiKeys.PASSWORD, pswMd5, ApiKeys.IMG_CODE, imgCode), JsonObject.class);
    }

    public Observable<Response<JsonObject>> thirdBindNewAccount(BaseFragment f, String email, String pswMd5, int imgCode) {
        return post(ApiKeys.THIRD_BIND_NEW, body(ApiKeys.TOKEN, token(f), ApiKeys.EMAIL, email,
                ApiKeys.PASSWORD, pswMd5, ApiKeys.IMG_CODE, imgCode), JsonObject.class);
    }
}
