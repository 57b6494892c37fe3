/*
 * Shows a message dialog that closes itself after a set time, 2000 ms by default. show(String)
 * sets the text, shows the dialog and restarts a main-looper timer that cancels it. dismiss
 * removes that timer, so a manual close leaves nothing pending.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.velvibex.baselib.R;

/**
 * Short message popup that closes itself after the duration. It closes through cancel(), so
 * OnCancelListeners fire.
 */
public class MsgDialog extends Dialog {

    /**
     * Read when show(String) posts the timer, so setDurationMillis affects only later shows.
     */
    private long durationMillis = 2000;
    private final TextView tv_mts_dialog_content;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoCloseRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                // cancel() instead of dismiss() fires the cancel listeners before the dialog is
                // dismissed.
                cancel();
            }
        }
    };

    public MsgDialog(Context context) {
        super(context, R.style.BaseCommonTransHalfDialog);
        setContentView(R.layout.mts_dialog_msg);
        tv_mts_dialog_content = findViewById(R.id.tv_mts_dialog_content);
    }

    public MsgDialog setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
        return this;
    }

    public MsgDialog show(String msg) {
        tv_mts_dialog_content.setText(msg);
        show();
        // Clears the earlier timer, so each show(String) restarts the full duration; e.g. two
        // calls 1.5 s apart keep the dialog up 3.5 s in all at the default.
        handler.removeCallbacks(autoCloseRunnable);
        handler.postDelayed(autoCloseRunnable, durationMillis);
        return this;
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(autoCloseRunnable);
        super.dismiss();
    }
}
