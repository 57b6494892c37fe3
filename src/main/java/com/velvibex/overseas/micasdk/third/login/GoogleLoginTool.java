/*
 * Runs Google sign-in from a BaseActivity and hands the result to a LoginThirdP. googleLogin needs
 * a Google client id from the init parameters and a working network, shows a loading dialog, then
 * starts GoogleLoginV2. A V2 success passes the openId on, a V2 failure dismisses the dialog and
 * shows an error, and a fallback signal starts GoogleLoginV1 only when the remote switch in
 * ConfigsHelper allows it. The hosting activity must forward its results to
 * googleLoginV1OnActivityResult for V1 to work. googleLogout signs out of both versions with the
 * same client id.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.content.Intent;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.config.enums.ThirdPartParamsKey;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.login.LoginThirdP;

public class GoogleLoginTool {

    public static void googleLogin(final BaseActivity activity, final LoginThirdP loginThirdP) {
        // The client id comes from the extended init parameters; without it, or without a network,
        // a message dialog is shown and no login starts.
        final String googleClientId = InterfaceImplHelper.getInstance().getValueFromInitParamExtendJson(ThirdPartParamsKey.GOOGLE_CLIENT_ID.getKey());
        if (StringU.isNullOrEmpty(googleClientId))
        {
            activity.getMsgDialog().show(activity.getString(R.string.mts_init_exception_notice));
            return;
        }

        if (!NetU.isNetOK(activity))
        {
            activity.getMsgDialog().show(activity.getString(R.string.mts_need_check_net_setting));
            return;
        }

        // On the success paths this dialog is left showing; only the failure paths below dismiss
        // it.
        activity.getLoadingDialog().show();

        GoogleLoginV2.getInstance().startGoogleLoginV2(activity, googleClientId, new GoogleLoginV2.OnGoogleLoginResultListenerV2() {
            @Override
            public void onSuccessV2(String openId) {
                LogCatU.i("GoogleLoginTool onNeedV1LoginOrFailed{} google V2 login onSuccess");

                // Any exception from the handoff to loginThirdP is only logged, and no failure
                // dialog is shown for it.
                try {
                    // Callbacks can arrive after the activity is gone, so all further work is
                    // skipped when ActivityU reports it invalid.
                    if (!ActivityU.isActivityValid(activity)) {
                        return;
                    }

                    loginThirdP.googleLoginV2(openId);
                } catch (Exception e) {
                    LogCatU.e("GoogleLoginTool onNeedV1LoginOrFailed{} google V2 login onSuccess, run Exception:" + e.getMessage());
                }
            }

            @Override
            public void onFailedV2() {
                LogCatU.i("GoogleLoginTool onNeedV1LoginOrFailed{} google V2 login onFailed");

                try {
                    if (!ActivityU.isActivityValid(activity)) {
                        return;
                    }

                    activity.getLoadingDialog().dismiss();
                    activity.getMsgDialog().show(activity.getString(R.string.mts_google_sign_in_verify_fail));
                } catch (Exception e) {
                    LogCatU.e("GoogleLoginTool onNeedV1LoginOrFailed{}  google V2 login onFailed, run Exception:" + e.getMessage());
                }
            }

            @Override
            public void onIfNeedV1LoginOrFailedV2() {
                LogCatU.i("GoogleLoginTool onNeedV1LoginOrFailed{} google V2 login onNeedV1LoginOrFailed. Then check if need google V1 login");

                // The V1 switch defaults to closed in ConfigsHelper, so unless the remote config
                // opened it, this signal ends the same way as a plain V2 failure.
                if (!ConfigsHelper.getInstance().isGoogleV1LoginSwitchOpen()) {
                    //Not need google V1 login, so call onFailedV2() simply
                    LogCatU.i("GoogleLoginTool onNeedV1LoginOrFailed{} Not need google V1 login, so call onFailedV2()");
                    // Calls this listener's own onFailedV2, reusing its dismiss-and-message
                    // handling.
                    onFailedV2();
                    return;
                }

                //Need google V1 login, so call it now.
                LogCatU.i("GoogleLoginTool onNeedV1LoginOrFailed{} need google V1 login, try V1 Login");
                try {
                    // Starting V1 is guarded: if it throws, the catch below falls back to
                    // onFailedV2 so the user still sees the failure message.
                    GoogleLoginV1.getInstance().startGoogleLoginV1(activity, googleClientId, 201, new GoogleLoginV1.OnGoogleLoginResultListenerV1() {

                        @Override
                        public void onSuccessV1(String googleId, String email, String idToken) {
                            LogCatU.i("GoogleLoginTool onNeedV1LoginOrFailed{} google V1 login onSuccessV1");

                            if (!ActivityU.isActivityValid(activity)) {
                                return;
                            }

                            //MUST use idToken as ITK param
                            loginThirdP.googleLoginV1(googleId, idToken);
                        }

                        @Override
                        public void onFailedV1() {
                            LogCatU.i("GoogleLoginTool onNeedV1LoginOrFailed{} google V1 login onFailedV1");

                            if (!ActivityU.isActivityValid(activity)) {
                                return;
                            }
                            // Mirrors the V2 failure path, so both versions end with the dialog
                            // dismissed and the same message shown.
                            activity.getLoadingDialog().dismiss();
                            activity.getMsgDialog().show(activity.getString(R.string.mts_google_sign_in_verify_fail));
                        }
                    });
                } catch (Exception e) {
                    LogCatU.e("GoogleLoginTool onNeedV1LoginOrFailed{} , try google-login-v1 error Exception, so call onFailedV2(), e = " + e.getMessage());
                    onFailedV2();
                }
            }
        });
    }

    /**
     * The hosting activity forwards its results here unfiltered and GoogleLoginV1 receives them;
     * any exception is logged and not passed back to the activity.
     */
    public static void googleLoginV1OnActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogCatU.i("GoogleLoginTool googleLoginV1OnActivityResult{}");

        try
        {
            GoogleLoginV1.getInstance().onActivityResultWhenGoogleLoginResultV1(requestCode, resultCode, data);
        } catch (Exception e) {
            LogCatU.e("GoogleLoginTool googleLoginV1OnActivityResult{} google-login-Result-v1-error Exception:" + e.getMessage());
        }
    }

    public static void googleLogout(Activity activity) {
        LogCatU.i("GoogleLoginTool googleLogout");

        // Uses the same client id lookup as googleLogin; when the id is missing only a warning is
        // logged and neither sign-out runs.
        final String googleClientId = InterfaceImplHelper.getInstance().getValueFromInitParamExtendJson(ThirdPartParamsKey.GOOGLE_CLIENT_ID.getKey());
        if (StringU.isNullOrEmpty(googleClientId))
        {
            LogCatU.w("GoogleLoginTool googleLogout{} googleClientId is null or empty, return");
            return;
        }

        // V2 is signed out before V1, and both receive the same client id.
        GoogleLoginV2.getInstance().logoutV2(activity, googleClientId);
        GoogleLoginV1.getInstance().logoutV1(activity, googleClientId);
    }
}
