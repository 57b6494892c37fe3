/*
 * E-mail login page. The login button reads the trimmed e-mail and the raw password, checks that
 * both are present, hides the keyboard and calls LoginP.emailLogin, which sends an MD5 of the
 * password. On success the user map goes to the SDK callback as LOGIN_SUCCESS and the activity
 * finishes. The two links open FORGET_PSW and REGISTER through FoundationActivity.startShow.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;

/**
 * E-mail account (e-mail + password) login, with links to forget-password and register.
 */
public class LoginFrag extends BaseBindPFragment implements ILoginView {

    /**
     * Created in initPresenter and kept so the login click can reach emailLogin.
     */
    private LoginP loginP;

    private EditText et_mts_email;
    private EditText et_mts_psw;
    private Button btn_mts_login;
    private TextView tv_mts_forget_psw;
    private TextView tv_mts_to_register;

    public static LoginFrag newInstance(BaseActivity activity) {
        // A registered fragment is reused only while its root view still exists.
        LoginFrag frag = (LoginFrag) activity.getSupportFragmentManager().findFragmentByTag(LoginFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null)
            frag = new LoginFrag();
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_login_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        loginP = new LoginP();
        return loginP;
    }

    @Override
    protected void initViews() {
        et_mts_email = rootView.findViewById(R.id.et_mts_email);
        et_mts_psw = rootView.findViewById(R.id.et_mts_psw);
        btn_mts_login = rootView.findViewById(R.id.btn_mts_login);
        tv_mts_forget_psw = rootView.findViewById(R.id.tv_mts_forget_psw);
        tv_mts_to_register = rootView.findViewById(R.id.tv_mts_to_register);
    }

    @Override
    protected void setViewsEvent() {
        btn_mts_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                String email = et_mts_email.getText().toString().trim();
                // The password is not trimmed, so surrounding spaces are part of it: " ab" and
                // "ab" hash differently.
                String psw = et_mts_psw.getText().toString();
                // An empty field sends nothing.
                if (StringU.isNullOrEmpty(email) || StringU.isNullOrEmpty(psw)) {
                    activity.getMsgDialog().show(getString(R.string.mts_email_psw_empty));
                    return;
                }
                SoftKeyboardU.hideSoftKeyboard(activity);
                // The network check and the request both run inside emailLogin, not in this click
                // handler.
                loginP.emailLogin(email, psw);
            }
        });
        tv_mts_forget_psw.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                FoundationActivity.startShow(activity, FragPageEnum.FORGET_PSW);
            }
        });
        tv_mts_to_register.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                FoundationActivity.startShow(activity, FragPageEnum.REGISTER);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onLoginSuccess(User user) {
        // LoginP has already saved the user through UserHelper before this runs.
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    @Override
    public void onLoginFailed() {

    }
}
