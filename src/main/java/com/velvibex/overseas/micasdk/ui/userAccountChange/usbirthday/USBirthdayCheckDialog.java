/*
 * A dialog that collects a birthday as text and passes its three button clicks to a listener
 * supplied by the caller. The constructor inflates the layout, makes the dialog non-cancelable and
 * finds the input field. show(listener) wires the close, cancel and OK buttons and then displays
 * the dialog. No handler dismisses the dialog, so the listener decides when it closes.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange.usbirthday;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;

/**
 * 美国生日年龄弹窗：输入 yyyyMMdd；校验与提交由 USBirthdayCheckHelper 处理，弹窗在此期间保持显示
 */
public class USBirthdayCheckDialog extends Dialog {

    /**
     * Read only when OK is clicked, never while the user is typing.
     */
    private EditText et_mts_birthday;

    public USBirthdayCheckDialog(BaseActivity activity, int themeResId) {
        super(activity, themeResId);
        setContentView(R.layout.mts_us_birthday_dialog);
        // The back key and outside touches cannot close the dialog, so the listener's buttons are
        // the only way out.
        setCancelable(false);
        et_mts_birthday = findViewById(R.id.et_mts_birthday);
    }

    /**
     * The buttons have no click handlers until this runs, so plain show() displays a dialog whose
     * buttons do nothing; each call replaces the earlier handlers.
     */
    public void show(final OnDialogListener listener) {
        findViewById(R.id.btn_mts_dialog_close).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                listener.onCloseBtnClick();
            }
        });
        findViewById(R.id.btn_mts_dialog_cancel).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                listener.onCancelBtnClick();
            }
        });
        findViewById(R.id.btn_mts_dialog_ok).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Only surrounding spaces are trimmed; an empty or malformed string reaches the
                // listener unchanged.
                listener.onOkBtnClick(et_mts_birthday.getText().toString().trim());
            }
        });
        show();
    }

    public interface OnDialogListener {
        public void onCloseBtnClick();

        public void onCancelBtnClick();

        public void onOkBtnClick(String birthdayNumStr);
    }
}
