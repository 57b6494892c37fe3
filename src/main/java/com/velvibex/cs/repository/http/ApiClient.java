/*
 * Sends CS requests as JSON POSTs to CSLib's CS base URL plus a path, and adds the stored token to
 * every body. Each public method builds its own body and then passes it to post(), which queues
 * the call on one shared OkHttpClient. post() hands the raw reply text back through a main-looper
 * Handler, or a code and a message on failure. Callers parse the text into the Response envelope
 * themselves. UpLoadPicU also borrows the same client for its uploads.
 */
package com.velvibex.cs.repository.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.sdk.CSLib;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP client of the CS server (CSLib's CS base URL). Every call is a POST of a JSON body carrying
 * the user's token; the raw reply text, or the failure, is delivered on the main thread.
 */
public class ApiClient {

    /**
     * Content type of every body; the charset tells the server that the text is UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    // internal class for singleton
    private static class Singleton
    {
        /**
         * Holder-class idiom: the instance is created once, on the first getInstance call, without
         * locks.
         */
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance()
    {
        return ApiClient.Singleton.INSTANCE;
    }

    /**
     * One client for all calls, so they share its connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * OkHttp calls back on its own worker threads; every result is posted here so that listeners
     * can touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Finds this user's open problem, or opens a new one. data: {"problemId":long,"gameUserId":long}
     */
    public void problemsCurrent(Activity activity, OnResponse.OnResponseString onResponse) {
        JsonObject body = new JsonObject();
        // Channel id and game name are read from CSLib each time this is called.
        body.addProperty("channelId", CSLib.getInstance().getChannelId());
        body.addProperty("gameName", CSLib.getInstance().getGameName());
        post(activity, "cs/problems/current", body, onResponse);
    }

    /**
     * data: up to pageSize messages older than queryAfterMessageId (0 = the newest), oldest first;
     * null when there are none left.
     */
    public void problemsMessageHistory(Activity activity, long problemId, long queryAfterMessageId, int pageSize, OnResponse.OnResponseString onResponse) {
        JsonObject body = new JsonObject();
        body.addProperty("problemId", problemId);
        body.addProperty("queryAfterMessageId", queryAfterMessageId);
        body.addProperty("pageSize", pageSize);
        post(activity, "cs/problems/messages/history", body, onResponse);
    }

    /**
     * @param messageJson {"t":type,"m":content}; data: the stored message
     */
    public void problemsMessageSend(Activity activity, long problemId, String messageJson, OnResponse.OnResponseString onResponse) {
        JsonObject body = new JsonObject();
        body.addProperty("problemId", problemId);
        // parseString throws JsonSyntaxException on malformed messageJson, on the caller's thread,
        // before any request is made.
        body.add("message", JsonParser.parseString(messageJson));
        post(activity, "cs/problems/messages/send", body, onResponse);
    }

    public void problemsScore(Activity activity, long problemId, int stars, OnResponse.OnResponseString onResponse) {
        JsonObject body = new JsonObject();
        body.addProperty("problemId", problemId);
        body.addProperty("stars", stars);
        post(activity, "cs/problems/score", body, onResponse);
    }

    public void problemsClose(Activity activity, long problemId, OnResponse.OnResponseString onResponse) {
        JsonObject body = new JsonObject();
        body.addProperty("problemId", problemId);
        post(activity, "cs/problems/close", body, onResponse);
    }

    /**
     * data: true when staff replies are unread.
     */
    public void queryUnreadMsg(Activity activity, OnResponse.OnResponseString onResponse) {
        post(activity, "cs/messages/unread", new JsonObject(), onResponse);
    }

    private void post(Activity activity, String path, JsonObject body, final OnResponse.OnResponseString onResponse) {
        // Added last, so it replaces any "token" already in the body; when no token is stored, the
        // empty string is sent.
        body.addProperty("token", SharedPfCS.getInstance().getToken(activity));
        String url = CSLib.getInstance().getCsBaseUrl() + path;
        LogU.d("cs request " + url);
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s)
            // URL, e.g. a null base URL gives "nullcs/..."; that case is reported as a failure
            // with code -1.
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        } catch (IllegalArgumentException e) {
            // Posted instead of called directly, so this failure also arrives later, on the main
            // thread, like every other result.
            mainHandler.post(() -> onResponse.onFailure(-1, "bad url: " + url));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellations end here, reported with code -1
                // and the exception text.
                mainHandler.post(() -> onResponse.onFailure(-1, String.valueOf(e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // try-with-resources closes the response on every path, which frees its connection
                // even when the body is never read.
                try (okhttp3.Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status reports the HTTP code and reason phrase; a 2xx reply
                        // whose envelope code is not 0 still goes to onResponse.
                        mainHandler.post(() -> onResponse.onFailure(r.code(), r.message()));
                        return;
                    }
                    // string() blocks until the whole body is read, so it runs here on the worker
                    // thread; the posted lambda runs only after the response has been closed.
                    String rs = r.body().string();
                    mainHandler.post(() -> onResponse.onResponse(rs));
                }
            }
        });
    }
}
