/*
 * Shows a notice with a text line and left and right buttons in the caller's theme;
 * show(OnDialogClick) binds both buttons to close the dialog and report which side was pressed.
 * Unlike the one-button notice, it keeps Dialog's default cancelability, so back press can close
 * it without any callback.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.R;

/** Two-button notice; each button closes it and calls its callback. */
public class TwoBtnNoticeDialog extends Dialog {

    public interface OnDialogClick {
        void onLeftBtnClick();

        void onRightBtnClick();
    }

    private final TextView tv_mts_dialog_content;
    private final Button btn_mts_dialog_left;
    private final Button btn_mts_dialog_right;

    /**
     * themeResId goes straight to Dialog, so the caller picks the look.
     */
    public TwoBtnNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.mts_dialog_two_btn);
        tv_mts_dialog_content = findViewById(R.id.tv_mts_dialog_content);
        btn_mts_dialog_left = findViewById(R.id.btn_mts_dialog_left);
        btn_mts_dialog_right = findViewById(R.id.btn_mts_dialog_right);
    }

    public void setContent(String content) {
        tv_mts_dialog_content.setText(content);
    }

    public void setBtnText(String leftText, String rightText) {
        btn_mts_dialog_left.setText(leftText);
        btn_mts_dialog_right.setText(rightText);
    }

    /**
     * One callback object serves both buttons, and calling show again replaces both listeners.
     */
    public void show(final OnDialogClick onDialogClick) {
        btn_mts_dialog_left.setOnClickListener(v -> {
            // Both handlers dismiss first, so the callback finds the dialog closed; with a null
            // callback the buttons only close it.
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onLeftBtnClick();
            }
        });
        btn_mts_dialog_right.setOnClickListener(v -> {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onRightBtnClick();
            }
        });
        show();
    }
}
