/*
 * Builds a non-cancelable notice with one text line and one button. The setters for content and
 * button text chain, and show(OnDialogClick) binds the button and then shows the dialog.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.R;

/** One-button notice; the button closes it and calls onBtnClick. */
public class OneBtnNoticeSmallBtnDialog extends Dialog {

    public interface OnDialogClick {
        void onBtnClick();
    }

    private final TextView tv_mts_dialog_content;
    private final Button btn_mts_dialog_ok;

    public OneBtnNoticeSmallBtnDialog(Context context) {
        super(context, R.style.BaseCommonTransHalfDialog);
        setContentView(R.layout.mts_dialog_one_btn);
        tv_mts_dialog_content = findViewById(R.id.tv_mts_dialog_content);
        btn_mts_dialog_ok = findViewById(R.id.btn_mts_dialog_ok);
        // With this false, neither back press nor an outside touch cancels the dialog, so the
        // button is the only way out.
        setCancelable(false);
    }

    public OneBtnNoticeSmallBtnDialog setContent(String content) {
        tv_mts_dialog_content.setText(content);
        return this;
    }

    public OneBtnNoticeSmallBtnDialog setBtnText(String btnText) {
        btn_mts_dialog_ok.setText(btnText);
        return this;
    }

    public void show(final OnDialogClick onDialogClick) {
        // Each show call replaces the earlier listener, so only the latest callback fires.
        btn_mts_dialog_ok.setOnClickListener(v -> {
            // Dismisses before calling back, so the callback finds the dialog already closed; with
            // a null callback the button only closes it.
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onBtnClick();
            }
        });
        show();
    }
}
