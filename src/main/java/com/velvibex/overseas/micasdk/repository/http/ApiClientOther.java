/*
 * Singleton client for the other base URL: each method packs its arguments into a JSON body, posts
 * it to an ApiKeys path and returns a deferred Observable of Response. The e-mail methods parse
 * data as JsonObject, the resource methods as JsonElement so the data can be an array or an
 * object. getCollectRes alone uses the overload that takes a key, to reach a separate base URL.
 */
package com.velvibex.overseas.micasdk.repository.http;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.repository.cache.SDKRuntimeCache;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

import io.reactivex.Observable;

/**
 * Other server (SDK_OTHER_BASE_URL): e-mail sends (register, reset, delete; code 21010 asks for
 * the image check, data ImgVerifyData), the US birthday check and game resources. Collect
 * resources come from SDK_COLLECT_RES_CONST_BASE_URL.
 */
public class ApiClientOther extends ApiClientBase {

    private static class SingleHolder {
        private static final ApiClientOther INSTANCE = new ApiClientOther();
    }

    public static ApiClientOther getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * The constructor fixes the default base key; the URL itself is read when each request is
     * built.
     */
    private ApiClientOther() {
        super(MTSInitParamKey.SDK_OTHER_BASE_URL);
    }

    public Observable<Response<JsonObject>> registerSunbornId(BaseFragment f, String email, String encryptedPsw, int imgCode) {
        // The device id is read from SDKRuntimeCache at call time and is empty until it is set
        // after init.
        return post(ApiKeys.REGISTER, body(ApiKeys.EMAIL, email, ApiKeys.PASSWORD, encryptedPsw, ApiKeys.IMG_CODE, imgCode,
                ApiKeys.DEVICE_ID, SDKRuntimeCache.getDeviceId()), JsonObject.class);
    }

    public Observable<Response<JsonObject>> registerSunbornIdResendEmail(BaseFragment f, String email, int imgCode) {
        return post(ApiKeys.REGISTER_RESEND, body(ApiKeys.EMAIL, email, ApiKeys.IMG_CODE, imgCode), JsonObject.class);
    }

    public Observable<Response<JsonObject>> changeOrResetPsw(BaseFragment f, String email, String encryptedPsw, int imgCode) {
        return post(ApiKeys.CHANGE_PSW, body(ApiKeys.EMAIL, email, ApiKeys.PASSWORD, encryptedPsw, ApiKeys.IMG_CODE, imgCode), JsonObject.class);
    }

    public Observable<Response<JsonObject>> sendDeleteVerifyMail(BaseFragment f, String email, int imgCode) {
        // The token comes from the stored user through the fragment's context; with no context an
        // empty token is sent.
        return post(ApiKeys.DELETE_MAIL, body(ApiKeys.TOKEN, token(f), ApiKeys.EMAIL, email, ApiKeys.IMG_CODE, imgCode), JsonObject.class);
    }

    public Observable<Response<JsonObject>> thirdDeleteMail(BaseFragment f, long sunbornId, String email, int imgCode) {
        // sunbornId goes out under the gameUserId field as a JSON number.
        return post(ApiKeys.THIRD_DELETE_MAIL, body(ApiKeys.TOKEN, token(f), ApiKeys.GAME_USER_ID, sunbornId,
                ApiKeys.EMAIL, email, ApiKeys.IMG_CODE, imgCode), JsonObject.class);
    }

    /** birthdayNumStr is yyyyMMdd. */
    public Observable<Response<JsonObject>> checkBirthday(BaseFragment f, String birthdayNumStr) {
        // No token is sent with this check.
        return post(ApiKeys.CHECK_BIRTHDAY, body(ApiKeys.BIRTHDAY, birthdayNumStr), JsonObject.class);
    }

    public Observable<Response<JsonElement>> getGameResUrls(Activity a, String curRes) {
        // token(a) uses the Activity as its Context; a null activity gives an empty token.
        return post(ApiKeys.GAME_RES_URLS, body(ApiKeys.TOKEN, token(a), ApiKeys.CUR_RES, curRes), JsonElement.class);
    }

    public Observable<Response<JsonElement>> getCollectRes(Activity a, String resConstList) {
        // Passing the key here overrides the default base URL for this one call.
        return post(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL, ApiKeys.COLLECT_RES,
                body(ApiKeys.RES_CONST_LIST, resConstList), JsonElement.class);
    }
}
