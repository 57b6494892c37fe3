/*
 * Common transport for the ApiClient singletons: subclasses build a JSON object with body and send
 * it with post. request wraps an OkHttp POST in Observable.fromCallable, so each subscription
 * makes one blocking call on an RxJava io thread, turns the reply's JSON envelope into Response<D>
 * with ConfigsHelper's Gson, and emits the result or an error on the main looper. The base URL is
 * looked up on every call.
 */
package com.velvibex.overseas.micasdk.repository.http;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Shared part of the ApiClients: POST a JSON body to base URL + path on an io thread, parse the
 * envelope into Response&lt;D&gt; and deliver it on the main thread.
 */
abstract class ApiClientBase {

    /**
     * One client shared by all subclasses, with a 10 s connect and a 20 s read timeout.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final MTSInitParamKey baseUrlKey;

    ApiClientBase(MTSInitParamKey baseUrlKey) {
        this.baseUrlKey = baseUrlKey;
    }

    /**
     * Nothing to rebuild: every request reads its base URL from the init params, so a new init or
     * a switched server is used at once. Kept for InterfaceImpl's calls after init.
     */
    public void reInit() {
    }

    private static String baseUrl(MTSInitParamKey key) {
        String url = InterfaceImpl.getInstance().getmInitParams().get(key);
        // A missing key yields an empty base, so the URL becomes just the path.
        return url == null ? "" : url;
    }

    static String token(BaseFragment f) {
        return token(f == null ? null : f.getContext());
    }

    static String token(Context context) {
        return context == null ? "" : UserHelper.getInstance().getToken(context);
    }

    /** Body from name/value pairs: numbers stay numbers, the rest become strings. */
    static JsonObject body(Object... nameValues) {
        JsonObject body = new JsonObject();
        // Walks name/value pairs; with an odd count the last name has no value and is dropped, and
        // a null value leaves its field out.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            Object value = nameValues[i + 1];
            if (value instanceof Number) {
                // Names must be Strings, or the cast throws ClassCastException.
                body.addProperty((String) nameValues[i], (Number) value);
            } else if (value != null) {
                // Other values such as booleans go out as their String.valueOf text, e.g. true
                // becomes "true".
                body.addProperty((String) nameValues[i], String.valueOf(value));
            }
        }
        return body;
    }

    <D> Observable<Response<D>> post(String path, JsonObject body, Class<D> dataClass) {
        return request(baseUrl(baseUrlKey), path, body, dataClass);
    }

    <D> Observable<Response<D>> post(MTSInitParamKey key, String path, JsonObject body, Class<D> dataClass) {
        return request(baseUrl(key), path, body, dataClass);
    }

    private static <D> Observable<Response<D>> request(String base, String path, JsonObject body, Class<D> dataClass) {
        final String url = base + path;
        return Observable.fromCallable(() -> {
            LogU.d("request " + url + " " + body);
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
            // try-with-resources closes the response, which frees the connection even when the
            // status check throws.
            try (okhttp3.Response httpResponse = HTTP.newCall(request).execute()) {
                String text = httpResponse.body() == null ? "" : httpResponse.body().string();
                LogU.d("response " + url + " " + httpResponse.code() + " " + text);
                if (!httpResponse.isSuccessful()) {
                    // A non-2xx status becomes an IOException, which reaches the subscriber's
                    // onError instead of a Response.
                    throw new IOException("HTTP " + httpResponse.code() + " " + url);
                }
                // A reply that is not a JSON object makes parsing throw, which also ends in
                // onError.
                JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
                JsonElement data = envelope.get("data");
                // An explicit null data is removed so Gson sees the field as absent.
                if (data != null && data.isJsonNull()) {
                    envelope.remove("data");
                }
                // TypeToken.getParameterized builds Response<dataClass> at runtime, since the
                // generic D is erased.
                return ConfigsHelper.gson.<Response<D>>fromJson(envelope, TypeToken.getParameterized(Response.class, dataClass).getType());
            }
        }).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.get());
    }
}
