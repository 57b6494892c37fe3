/*
 * Runs an age check: when the config switch is on, it shows a birthday entry dialog, checks the
 * eight-digit input on the device, sends it to the server and reports completion through a
 * callback. When the switch is off, it reports completion at once. One shared instance holds the
 * current dialog and the latest callback, so each call to showUSBirthdayCheckDialog replaces both.
 * Close, cancel and a server rejection dismiss the dialog and step the fragment stack back. Server
 * success dismisses only the dialog and calls onCheckBirthDayDone, while a request error shows a
 * message and leaves the dialog open.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange.usbirthday;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

/**
 * Description: USBirthdayCheckDialog 美国生日年龄弹窗 的使用及其处理
 */
public class USBirthdayCheckHelper {

    /**
     * The holder class is initialized only when getInstance first reads it, so the single instance
     * is created lazily by class loading.
     */
    private static class Singleton {
        private static final USBirthdayCheckHelper INSTANCE = new USBirthdayCheckHelper();
    }

    public static USBirthdayCheckHelper getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Set by getUSBirthdayCheckDialog and cleared to null by both dismiss methods, so a second
     * dismiss finds null and does nothing.
     */
    private USBirthdayCheckDialog usBirthdayCheckDialog;

    /**
     * Overwritten on every show call and read later by the asynchronous server success handler, so
     * the callback from the most recent show call is the one that fires.
     */
    private OnCallback mOnCallback;

    /**
     * onCallback is used without a null check, both on the switch-off path here and later on
     * server success.
     */
    public void showUSBirthdayCheckDialog(final BaseActivity baseActivity, final BaseFragment baseFragment, OnCallback onCallback) {
        this.mOnCallback = onCallback;

        // With the switch off the callback fires synchronously and no dialog or request is made.
        if (!ConfigsHelper.getInstance().isCheckAgeSwitchOpen()) {
            mOnCallback.onCheckBirthDayDone();
            LogCatU.i("showUSBirthdayCheckDialog isCheckAgeSwitchOpen is false, no need to show dialog");
            return;
        }
        LogCatU.i("showUSBirthdayCheckDialog, now to show dialog");

        // Each call builds a new dialog and stores it in the field that the dismiss methods act
        // on.
        usBirthdayCheckDialog = getUSBirthdayCheckDialog(baseActivity);
        usBirthdayCheckDialog.show(new USBirthdayCheckDialog.OnDialogListener() {
            @Override
            public void onCloseBtnClick() {
                LogCatU.w("showUSBirthdayCheckDialog, onCloseBtnClick");
                // Close and cancel share one path: the dialog is dismissed and the page steps back
                // without calling onCheckBirthDayDone.
                dismissBirthdayCheckDialogAndFragmentToBack(baseActivity);
            }

            @Override
            public void onCancelBtnClick() {
                LogCatU.w("showUSBirthdayCheckDialog, onCancelBtnClick");
                dismissBirthdayCheckDialogAndFragmentToBack(baseActivity);
            }

            @Override
            public void onOkBtnClick(String birthdayNumStr) {
                LogCatU.i("showUSBirthdayCheckDialog, onOkBtnClick");
                // The raw input goes through local checks first; the birthday dialog stays on
                // screen through validation and the request.
                preSubmitBirthday(baseActivity, baseFragment, birthdayNumStr);
            }
        });
    }

    /**
     * An empty or malformed input shows a message dialog and returns, leaving the birthday dialog
     * open for another try.
     */
    private void preSubmitBirthday(BaseActivity baseActivity, BaseFragment baseFragment, String userInputBirthdayNumStr) {
        //check if
        //1、is empty
        if (StringU.isNullOrEmpty(userInputBirthdayNumStr)) {
            LogCatU.w("preSubmitBirthday userInputBirthdayNumStr is empty");
            baseActivity.getMsgDialog().show(baseActivity.getString(R.string.mts_us_birthday_local_check_if_is_empty));
            return;
        }

        //2、is format valid ?
        LogCatU.i("preSubmitBirthday, userInputBirthdayNumStr is not empty, then check format");
        if (!isBirthdayFormatValid(userInputBirthdayNumStr)) {
            baseActivity.getMsgDialog().show(baseActivity.getString(R.string.mts_us_birthday_local_check_if_is_invalid));
            return;
        }
        LogCatU.i("preSubmitBirthday, userInputBirthdayNumStr basic format is valid, then to server");
        submitBirthdayToServer(baseActivity, baseFragment, userInputBirthdayNumStr);

    }

    //检测格式
    private boolean isBirthdayFormatValid(String userInputBirthdayNumStr) {
        // Expects year, month, day as eight digits; e.g. "20050715" passes: length 8, all digits,
        // first digit 2, month 07, day 15, while "19991301" fails at month 13.
        LogCatU.i("isBirthdayFormatValid");

        // 检测长度
        if (userInputBirthdayNumStr.length() != 8) {
            LogCatU.w("isBirthdayFormatValid, birthdayNumStr length is not 8");
            return false;
        }

        // 检查是否是纯数字
        if (!userInputBirthdayNumStr.matches("\\d{8}")) {
            LogCatU.w("isBirthdayFormatValid, birthdayNumStr is not a pure number");
            return false;
        }

        // 检查第一个数字是否是1或2

        String firstDigit = userInputBirthdayNumStr.substring(0, 1);
        if (!("1".equals(firstDigit) || "2".equals(firstDigit))) {
            LogCatU.w("isBirthdayFormatValid, birthdayNumStr first digit must be 1 or 2");
            return false;
        }

        // 检查月份是否合法
        String monthStr = userInputBirthdayNumStr.substring(4, 6);
        // parseInt cannot throw here because the regex already proved all eight characters are
        // digits; "00" parses to 0 and is rejected.
        if (Integer.parseInt(monthStr) < 1 || Integer.parseInt(monthStr) > 12) {
            LogCatU.w("isBirthdayFormatValid, birthdayNumStr month is invalid");
            return false;
        }

        // 检查日期是否合法
        String dayStr = userInputBirthdayNumStr.substring(6, 8);
        // The day is checked only against 1 to 31 and does not depend on the month or year.
        if (Integer.parseInt(dayStr) < 1 || Integer.parseInt(dayStr) > 31) {
            LogCatU.w("isBirthdayFormatValid, birthdayNumStr day is invalid");
            return false;
        }
        LogCatU.i("isBirthdayFormatValid, birthdayNumStr format is valid");
        return true;
    }

    private void submitBirthdayToServer(final BaseActivity baseActivity, BaseFragment baseFragment, String birthdayNumStr) {
        LogCatU.i("submitBirthdayToServer request start");
        // The loading dialog is local and captured by all three result handlers, each of which
        // dismisses it first.
        final LoadingDialog loadingDialog = new LoadingDialog(baseActivity, baseActivity.getString(R.string.mts_need_check_net_setting));
        loadingDialog.show();

        ApiClientOther.getInstance()
                .checkBirthday(baseFragment, birthdayNumStr)
                .subscribe(new ObserverImpl<Response<JsonObject>>(baseActivity, false, false) {
                    @Override
                    protected void onResSuccess(Response<JsonObject> response) {
                        LogCatU.i("submitBirthdayToServer Success");
                        try {
                            if (loadingDialog != null) {
                                LogCatU.i("submitBirthdayToServer dismiss loadingDialog");
                                loadingDialog.dismiss();
                            }
                            // The order of steps is loading dialog, then birthday dialog, then
                            // callback, so the caller continues with no dialog from this flow left
                            // showing; any exception is logged and swallowed.
                            dismissBirthdayCheckDialogOnly();


                            mOnCallback.onCheckBirthDayDone();

                        } catch (Exception e) {
                            LogCatU.w("submitBirthdayToServer onResSuccess, but error: " + e.getMessage());
                        }
                    }

                    @Override
                    protected void onResFail(Response<JsonObject> response) {
                        LogCatU.i("submitBirthdayToServer onResFail");
                        try {
                            if (loadingDialog != null) {
                                LogCatU.i("submitBirthdayToServer dismiss loadingDialog");
                                loadingDialog.dismiss();
                            }

                            // The server's own message is shown, and its single button takes the
                            // same dismiss-and-back path as cancel.
                            new OneBtnNoticeSmallBtnDialog(baseActivity)
                                    .setContent(response.getMsg())
                                    .setBtnText(baseActivity.getString(R.string.mts_us_birthday_server_check_if_invalid_notify_btn_text))
                                    .show(new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                                        @Override
                                        public void onBtnClick() {
                                            dismissBirthdayCheckDialogAndFragmentToBack(baseActivity);
                                        }
                                    });
                        } catch (Exception e) {
                            LogCatU.w("submitBirthdayToServer onResFail notify mts_service_error, Exception: " + e.getMessage());
                        }
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        LogCatU.i("submitBirthdayToServer onReqError");
                        try {
                            if (loadingDialog != null) {
                                LogCatU.i("submitBirthdayToServer dismiss loadingDialog");
                                loadingDialog.dismiss();
                            }
                            LogCatU.i("submitBirthdayToServer onReqError notify mts_service_error");
                            // The birthday dialog is not dismissed here, so the user can press OK
                            // again to retry the request.
                            baseActivity.getMsgDialog().show(baseActivity.getString(R.string.mts_service_error));
                        } catch (Exception e1) {
                            LogCatU.w("submitBirthdayToServer onReqError notify mts_service_error, Exception: " + e1.getMessage());
                        }
                    }
                });
    }

    /**
     * Fired only when the switch is off or the server accepts the birthday; close, cancel and
     * rejection never fire it.
     */
    public interface OnCallback {
        void onCheckBirthDayDone();
    }

    //create
    private USBirthdayCheckDialog getUSBirthdayCheckDialog(BaseActivity baseActivity) {
        LogCatU.i("getUSBirthdayCheckDialog");
        LogCatU.i("getUSBirthdayCheckDialog new a usBirthdayCheckDialog");
        usBirthdayCheckDialog = new USBirthdayCheckDialog(baseActivity, R.style.BaseCommonTransHalfDialog);
        return usBirthdayCheckDialog;
    }

    /**
     * Used on success only, where the caller continues on the current page, so no back navigation
     * happens.
     */
    private void dismissBirthdayCheckDialogOnly() {
        LogCatU.i("dismissDialogOnly");
        try {
            LogCatU.i("dismissDialogOnly");
            if (usBirthdayCheckDialog != null) {
                LogCatU.i("dismissDialogOnly, usBirthdayCheckDialog != null");
                usBirthdayCheckDialog.dismiss();
                usBirthdayCheckDialog = null;
            }
        } catch (Exception e) {
            LogCatU.w("dismissDialogOnly error: " + e.getMessage());
        }
    }

    private void dismissBirthdayCheckDialogAndFragmentToBack(BaseActivity baseActivity) {
        LogCatU.i("dismissDialogAndFragmentToBack");

        try {
            LogCatU.i("dismissDialogAndFragmentToBack dismiss usBirthdayCheckDialog");
            if (usBirthdayCheckDialog != null) {
                LogCatU.i("dismissDialogAndFragmentToBack dismiss usBirthdayCheckDialog, usBirthdayCheckDialog != null");
                usBirthdayCheckDialog.dismiss();
                usBirthdayCheckDialog = null;
            }
        } catch (Exception e) {
            LogCatU.w("USBirthdayCheckDialog dismiss error: " + e.getMessage());
        }

        // Back navigation sits outside the try, so it still runs if dismissing the dialog threw.
        baseActivity.fragBackTool.back();

    }
}
