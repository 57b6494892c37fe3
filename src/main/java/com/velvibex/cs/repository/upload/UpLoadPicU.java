/*
 * Uploads local pictures one at a time on a background thread and reports progress and remote
 * paths to a static UpCallback on the main thread. init checks that CSLib has an OSS URL and
 * reports once, through an OnInitCallback that must be set before the posted check runs. upIts
 * captures the current UpCallback; posts reach it only while it is still the registered callback,
 * and release clears both callbacks. All state is static and shared by every caller.
 */
package com.velvibex.cs.repository.upload;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.repository.http.ApiClient;
import com.velvibex.cs.repository.http.Response;
import com.velvibex.cs.sdk.CSLib;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Picture upload to the CS OSS URL: each file is POSTed to "<ossUrl>upload/<prefix>_<fileName>",
 * whose reply's data.url is where it is served back. Callbacks come on the main thread.
 */
public class UpLoadPicU {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * volatile so that a read from any thread sees the value init last wrote on the main thread.
     */
    private static volatile boolean isInitSuccess = false;
    private static OnInitCallback onInitCallback;
    private static UpCallback upCallback;

    /**
     * Ready when an OSS URL is set. The result goes (posted) to the OnInitCallback set before,
     * which is then cleared so a later init can't fire it again.
     */
    public static void init(Context context) {
        MAIN.post(() -> {
            // Evaluated when the post runs on the main thread, so an OSS URL set later in the same
            // main-thread turn still counts.
            isInitSuccess = StringU.isNotNullOrEmpty(CSLib.getInstance().getOssUrl());
            OnInitCallback callback = onInitCallback;
            onInitCallback = null;
            if (callback == null) {
                return;
            }
            if (isInitSuccess) {
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        });
    }

    public static boolean isInitSuccess() {
        return isInitSuccess;
    }

    public static void setOnInitCallback(OnInitCallback callback) {
        onInitCallback = callback;
    }

    public static void setUpCallback(UpCallback callback) {
        upCallback = callback;
    }

    public static void upIts(WeakReference<Activity> wrActivity, String safePrefix, List<String> localFilePaths) {
        // Captured now so that the thread reports to the callback registered at call time; the
        // identity checks below silence it if setUpCallback or release replaces it.
        final UpCallback callback = upCallback;
        final String baseUrl = CSLib.getInstance().getOssUrl() + "upload/" + safePrefix + "_";
        new Thread(() -> {
            Map<String, UpResult> resultMap = new HashMap<>();
            Map<String, UpProgress> progressMap = new HashMap<>();
            int done = 0;
            // Files go up one at a time in list order; an empty list skips the loop, so no
            // division by zero occurs and the final result is an empty map.
            for (String path : localFilePaths) {
                File file = new File(path);
                // A failed file still gets an entry, an UpResult without success info, so the
                // result map holds one key per distinct path.
                resultMap.put(path, new UpResult(upOne(baseUrl + file.getName(), file)));
                progressMap.put(path, new UpProgress());
                // Integer percent of the files finished, e.g. with 3 files: 33, 66, then 100; it
                // moves once per file, not per byte.
                final int percent = ++done * 100 / localFilePaths.size();
                // Copied because this thread keeps adding to progressMap while the main thread
                // reads the posted snapshot.
                final Map<String, UpProgress> progress = new HashMap<>(progressMap);
                MAIN.post(() -> {
                    // Delivers only if the captured callback is still the registered one, so
                    // release or a newer setUpCallback silences this batch.
                    if (callback != null && callback == upCallback) {
                        callback.onOneProgress(progress);
                        callback.onTotalPlusProgress(percent);
                    }
                });
            }
            MAIN.post(() -> {
                if (callback != null && callback == upCallback) {
                    // resultMap gets no more writes after the loop, so it is handed over without a
                    // copy.
                    callback.onFinalResult(resultMap);
                }
            });
        }, "mts-cs-upload").start();
    }

    /**
     * @return the remote path, or null on failure
     */
    private static String upOne(String url, File file) {
        try {
            // A malformed URL or an unreadable file throws into the catch below, and the file
            // counts as failed.
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.get("application/octet-stream"), file)).build();
            // Blocking execute() on the client shared with ApiClient; this runs on the upload
            // thread.
            try (okhttp3.Response r = ApiClient.getInstance().getClient().newCall(request).execute()) {
                // The body is parsed before the HTTP status is checked, so a reply that is not
                // JSON throws here and the catch logs it.
                Response<JsonObject> response = CSLib.GSON.fromJson(r.body().string(), new TypeToken<Response<JsonObject>>() {}.getType());
                if (r.isSuccessful() && response != null && response.isSuccess() && response.getData() != null) {
                    // Success needs a 2xx status, envelope code 0 and a data object; a missing
                    // "url" member throws, and the catch counts it as a failure.
                    return response.getData().get("url").getAsString();
                }
                LogU.e("upload fail: " + url + " ; http " + r.code());
            }
        } catch (Exception e) {
            LogU.e("upload fail: " + url + " ; " + e);
        }
        // upIts wraps this null in an UpResult without success info.
        return null;
    }

    /**
     * Drops the callbacks so a closed screen is not called back (an upload under way goes quiet).
     */
    public static void release() {
        // Only the references are dropped; a running upload thread keeps going, and the identity
        // check discards its posts.
        upCallback = null;
        onInitCallback = null;
    }
}
