/*
 * Image-code dialog. show fills in the question and hint and clears the input. OK accepts only a
 * numeric answer and passes it, together with onCheckXCallback, to the OnImgVerifyDialogCallback,
 * which answers through that inner callback. A pass dismisses the dialog and reports success; a
 * rejection shows a wrong-answer tip and the new question; close, or a close request from the
 * checker, dismisses and reports cancel. setOnCallback must run before any button is used, since
 * the handlers call onCallback without a null check.
 */
package com.velvibex.overseas.micasdk.ui.imgverify;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.repository.bean.ImgVerifyData;

/**
 * 图形验证码弹窗：显示服务器给出的题目，用户输入数字答案后交由 ImgVerifyHelper 校验
 */
public class ImgVerifyDialog extends Dialog {

    private final TextView tv_mts_img_question;
    private final TextView tv_mts_img_tip;
    private final EditText et_mts_img_code;
    private OnImgVerifyDialogCallback onCallback;

    public ImgVerifyDialog(BaseActivity activity, int themeResId) {
        super(activity, themeResId);
        setContentView(R.layout.mts_img_verify_dialog);
        // Back presses cannot dismiss it, so it closes only through the close button or the
        // checker's answer, and each of those also notifies onCallback.
        setCancelable(false);
        tv_mts_img_question = findViewById(R.id.tv_mts_img_question);
        tv_mts_img_tip = findViewById(R.id.tv_mts_img_tip);
        et_mts_img_code = findViewById(R.id.et_mts_img_code);
        findViewById(R.id.btn_mts_dialog_close).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                dismissAndCancel();
            }
        });
        findViewById(R.id.btn_mts_dialog_ok).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                String code = et_mts_img_code.getText().toString().trim();
                // Input that StringU.checkStrIsNum rejects only sets the tip; nothing is sent to
                // the checker.
                if (!StringU.checkStrIsNum(code)) {
                    tv_mts_img_tip.setText(R.string.mts_img_verify_input_empty);
                    return;
                }
                // The checker replies through onCheckXCallback rather than a return value, so the
                // result may arrive later.
                onCallback.onToCheckImgVerifyCode(Integer.parseInt(code), onCheckXCallback);
            }
        });
    }

    public void setOnCallback(OnImgVerifyDialogCallback onCallback) {
        this.onCallback = onCallback;
    }

    public void show(ImgVerifyData imgVerifyData) {
        if (imgVerifyData != null) {
            tv_mts_img_question.setText(imgVerifyData.getQuestion());
            et_mts_img_code.setHint(imgVerifyData.getHint());
        }
        // Cleared on every show, so a new question never keeps the previous answer; the tip is
        // left as it was.
        et_mts_img_code.setText("");
        // When the dialog is already visible, only the contents change.
        if (!isShowing()) {
            show();
        }
    }

    private void dismissAndCancel() {
        // Dismiss comes before the cancel notice, so the dialog is already gone when the callback
        // handles the cancel.
        dismiss();
        onCallback.onImgVerifyCancel();
    }

    /**
     * The helper's answer to a submitted code. (A class cannot implement its own nested
     * interface, so the dialog answers through this member.)
     */
    private final OnCheckXCallback onCheckXCallback = new OnCheckXCallback() {
        @Override
        public void onCheckPass() {
            dismiss();
            onCallback.onImgVerifySuccess();
        }

        @Override
        public void onCheckRejectedOrGetNewImgVerifyData(ImgVerifyData imgVerifyData) {
            // The tip is set before show, and show does not reset it, so the wrong-answer text
            // stays above the new question.
            tv_mts_img_tip.setText(R.string.mts_img_verify_wrong);
            show(imgVerifyData);
        }

        /**
         * The helper has shown the server's message; the send ends as cancelled.
         */
        @Override
        public void onNeedCloseDialog() {
            dismissAndCancel();
        }

        @Override
        public void onNeedRefreshDialog() {
            // Only the typed code is cleared; the question and tip stay.
            et_mts_img_code.setText("");
        }
    };

    public interface OnImgVerifyDialogCallback {
        public void onToCheckImgVerifyCode(int imgCode, ImgVerifyDialog.OnCheckXCallback onCheckXCallback);

        public void onImgVerifySuccess();

        public void onImgVerifyCancel();
    }

    public interface OnCheckXCallback {
        void onCheckPass();

        void onCheckRejectedOrGetNewImgVerifyData(ImgVerifyData imgVerifyData);

        void onNeedCloseDialog();

        void onNeedRefreshDialog();
    }
}
