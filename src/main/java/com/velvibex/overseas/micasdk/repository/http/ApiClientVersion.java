package com.velvibex.overseas.micasdk.repository.http;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

import io.reactivex.Observable;

/**
 * Config server (SDK_CONFIG_BASE_URL): the remote config. Its data holds the ConfigsHelper fields
 * and "deviceId" (the one sent, or a new one when none was sent).
 */
public class ApiClientVersion extends ApiClientBase {

    private static class SingleHolder {
        private static final ApiClientVersion INSTANCE = new ApiClientVersion();
    }

    public static ApiClientVersion getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ApiClientVersion() {
        super(MTSInitParamKey.SDK_CONFIG_BASE_URL);
    }

    public Observable<Response<JsonObject>> getConfigs(Activity a, String deviceId, String languageCode) {
        return post(ApiKeys.GET_CONFIGS, body(ApiKeys.DEVICE_ID, deviceId, ApiKeys.LANGUAGE_CODE, languageCode), JsonObject.class);
    }
}
