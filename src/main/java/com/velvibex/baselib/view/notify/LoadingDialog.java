/*
 * Shows a non-cancelable loading dialog and, by default, arms a 15-second timer on each show; when
 * it fires, the dialog closes and a MsgDialog shows the timeout text. The timer runs on a
 * main-looper Handler: show re-arms it, and both dismiss and setNeedCountDownTimer(false) remove
 * it, so a dialog closed in time never reaches the timeout. Call setNeedCountDownTimer(false)
 * before show to skip arming; calling it later still cancels a pending timer.
 */
package com.velvibex.baselib.view.notify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.velvibex.baselib.R;
import com.velvibex.baselib.utils.ActivityU;

/**
 * Modal progress dialog with a text line. Unless setNeedCountDownTimer(false), it closes itself
 * after COUNT_DOWN_MILLIS and shows the ctor's timeout text in a MsgDialog.
 */
public class LoadingDialog extends Dialog {

    private static final long COUNT_DOWN_MILLIS = 15000;

    private final Context context;
    private final String timeoutText;
    private final TextView tv_mts_dialog_loading;
    private boolean needCountDownTimer = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the timeout when the dialog is no longer showing, e.g. after hide(), which
            // does not remove the callback.
            if (!isShowing()) {
                return;
            }
            dismiss();
            // A dialog on a finishing or destroyed activity cannot attach its window, so the
            // MsgDialog appears only on a live activity; contexts that are not activities are not
            // checked.
            if (!(context instanceof Activity) || ActivityU.isActivityValid((Activity) context)) {
                new MsgDialog(context).show(timeoutText);
            }
        }
    };

    public LoadingDialog(Context context, String timeoutText) {
        super(context, R.style.BaseCommonTransHalfDialog);
        this.context = context;
        this.timeoutText = timeoutText;
        setContentView(R.layout.mts_dialog_loading);
        tv_mts_dialog_loading = findViewById(R.id.tv_mts_dialog_loading);
        // Back press and outside touches cannot close it, so only dismiss or the timeout ends it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setLoadingText(String text) {
        tv_mts_dialog_loading.setText(text);
    }

    public void setNeedCountDownTimer(boolean needCountDownTimer) {
        this.needCountDownTimer = needCountDownTimer;
        if (!needCountDownTimer) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void show() {
        super.show();
        // Removing first keeps repeated show calls from stacking timers, so each show restarts the
        // full 15 seconds.
        handler.removeCallbacks(timeoutRunnable);
        if (needCountDownTimer) {
            handler.postDelayed(timeoutRunnable, COUNT_DOWN_MILLIS);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutRunnable);
        super.dismiss();
    }
}
