package com.velvibex.baselib.httptools;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * HTTP response callbacks. The caller delivers them on the main thread.
 */
public class OnResponse {

    /** Raw string body callback; onFailure is a transport failure (no network, no reply). */
    public abstract static class OnResponseString {
        protected WeakReference<Activity> wrActivity;

        public OnResponseString(Activity activity) {
            this.wrActivity = new WeakReference<>(activity);
        }

        public abstract void onFailure(int code, String errorMessage);

        public abstract void onResponse(String rs);
    }
}
