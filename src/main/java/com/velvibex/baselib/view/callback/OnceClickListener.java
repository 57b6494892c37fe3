package com.velvibex.baselib.view.callback;

import android.os.SystemClock;
import android.view.View;

/** Forwards a click to onOnceClick, dropping clicks that come within 500 ms of the last one. */
public abstract class OnceClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MS = 500;
    private long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onOnceClick(v);
    }

    public abstract void onOnceClick(View v);
}
