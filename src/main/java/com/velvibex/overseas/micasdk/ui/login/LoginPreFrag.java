/*
 * Login-choice page. The guest, e-mail and register buttons switch FoundationActivity to
 * LOGIN_GUEST, LOGIN_SUNBORN and REGISTER. Google sign-in hands the activity and LoginThirdP to
 * GoogleLoginTool. Facebook runs FacebookLoginHelper and passes the returned user id and access
 * token to LoginThirdP.facebookLogin. A successful login ends in onLoginSuccess, which sends
 * LOGIN_SUCCESS with the user map and finishes the activity; a failure leaves the choices on
 * screen.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.login.FacebookLoginHelper;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginTool;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;

/**
 * 登录方式选择: guest, e-mail account, register, Google, Facebook (while the remote switch
 * is open).
 */
public class LoginPreFrag extends BaseBindPFragment implements ILoginView {

    /**
     * The single presenter for both sign-ins: it is passed to GoogleLoginTool and is also called
     * directly for Facebook.
     */
    private LoginThirdP loginThirdP;

    private Button btn_mts_login_guest;
    private Button btn_mts_login_email;
    private Button btn_mts_login_register;
    private Button btn_mts_login_google;
    private Button btn_mts_login_facebook;

    public static LoginPreFrag newInstance(BaseActivity activity) {
        LoginPreFrag frag = (LoginPreFrag) activity.getSupportFragmentManager().findFragmentByTag(LoginPreFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null)
            frag = new LoginPreFrag();
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_login_pre_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        loginThirdP = new LoginThirdP();
        return loginThirdP;
    }

    @Override
    protected void initViews() {
        btn_mts_login_guest = rootView.findViewById(R.id.btn_mts_login_guest);
        btn_mts_login_email = rootView.findViewById(R.id.btn_mts_login_email);
        btn_mts_login_register = rootView.findViewById(R.id.btn_mts_login_register);
        btn_mts_login_google = rootView.findViewById(R.id.btn_mts_login_google);
        btn_mts_login_facebook = rootView.findViewById(R.id.btn_mts_login_facebook);

        // The switch is read once, when the views are built; a hidden button cannot be clicked, so
        // the Facebook login never starts while the switch is closed.
        btn_mts_login_facebook.setVisibility(ConfigsHelper.getInstance().isFacebookLoginSwitchOpen() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setViewsEvent() {
        btn_mts_login_guest.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                FoundationActivity.startShow(activity, FragPageEnum.LOGIN_GUEST);
            }
        });
        btn_mts_login_email.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                FoundationActivity.startShow(activity, FragPageEnum.LOGIN_SUNBORN);
            }
        });
        btn_mts_login_register.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                FoundationActivity.startShow(activity, FragPageEnum.REGISTER);
            }
        });
        btn_mts_login_google.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // GoogleLoginTool gets LoginThirdP itself, so the Google result goes to the
                // presenter without passing through this fragment.
                GoogleLoginTool.googleLogin(activity, loginThirdP);
            }
        });
        btn_mts_login_facebook.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                FacebookLoginHelper.getInstance().startFacebookLogin(activity, new FacebookLoginHelper.OnFacebookResultListener() {
                    @Override
                    public void onSuccess(String facebookUserId, String accessToken, long expiredTime) {
                        // Only the id and the token reach the presenter's server login.
                        loginThirdP.facebookLogin(facebookUserId, accessToken);
                    }

                    @Override
                    public void onFailed() {
                        // The Facebook failure text is shown by this page, not by the presenter.
                        activity.getMsgDialog().show(getString(R.string.mts_facebook_login_fail));
                    }

                    @Override
                    public void onCancel() {
                        // Like Google's, a sign-in that ends without an account shows the failure.
                        onFailed();
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * FoundationActivity hands results only to the visible page: Google V1 sign-in (request code
     * 201) and Facebook login finish here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both tools receive every result this page gets, after the base class has handled it.
        GoogleLoginTool.googleLoginV1OnActivityResult(requestCode, resultCode, data);
        FacebookLoginHelper.getInstance().onActivityResultWhenFacebookLoginResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(User user) {
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        // Finishing the activity closes the login flow once the game has been told.
        activity.finishActNormal();
    }

    @Override
    public void onLoginFailed() {

    }
}
