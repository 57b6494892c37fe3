package com.velvibex.overseas.micasdk.repository.http;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Delivers results on the main looper (RxAndroid's scheduler in one line).
 */
public class MainThreadScheduler {
    private static final Scheduler MAIN = Schedulers.from(r -> new Handler(Looper.getMainLooper()).post(r));

    public static Scheduler get() {
        return MAIN;
    }
}
