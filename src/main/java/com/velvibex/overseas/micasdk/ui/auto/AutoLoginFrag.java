/*
 * Auto-login page. initViews shows the stored user's account name, and loadData sends the stored
 * token to LoginP.tokenLogin. LoginP answers through the ILoginView methods. A success sends
 * LOGIN_SUCCESS with the user map and finishes the activity. A failure or a tap on switch calls
 * toLoginPre, which clears fragBackTool and shows LOGIN_PRE.
 */
package com.velvibex.overseas.micasdk.ui.auto;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.login.ILoginView;
import com.velvibex.overseas.micasdk.ui.login.LoginP;

/**
 * 自动登录: shows the stored account and logs in with its token at once. Switching account, or a
 * failed login, leads to the login choices.
 */
public class AutoLoginFrag extends BaseBindPFragment implements ILoginView {

    /**
     * Created in initPresenter and kept here so loadData can call tokenLogin; the same object is
     * returned to the base class.
     */
    private LoginP loginP;

    private TextView tv_mts_auto_login_account;
    private Button btn_mts_auto_login_switch;

    public static AutoLoginFrag newInstance(BaseActivity activity) {
        AutoLoginFrag frag = (AutoLoginFrag) activity.getSupportFragmentManager().findFragmentByTag(AutoLoginFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null)
            frag = new AutoLoginFrag();
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_auto_login_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        loginP = new LoginP();
        return loginP;
    }

    @Override
    protected void initViews() {
        tv_mts_auto_login_account = rootView.findViewById(R.id.tv_mts_auto_login_account);
        btn_mts_auto_login_switch = rootView.findViewById(R.id.btn_mts_auto_login_switch);

        // With no stored user, the account text stays as laid out, but loadData still sends
        // whatever token UserHelper returns.
        User user = UserHelper.getInstance().getUser(activity);
        if (user != null)
            tv_mts_auto_login_account.setText(user.getAccountName());
    }

    @Override
    protected void setViewsEvent() {
        btn_mts_auto_login_switch.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                toLoginPre();
            }
        });
    }

    @Override
    protected void loadData() {
        loginP.tokenLogin(UserHelper.getInstance().getToken(activity));
    }

    private void toLoginPre() {
        // Cleared before startShow, so LOGIN_PRE begins with an empty fragBackTool.
        activity.fragBackTool.clear();
        FoundationActivity.startShow(activity, FragPageEnum.LOGIN_PRE);
    }

    @Override
    public void onLoginSuccess(User user) {
        // The user may have switched account while the request ran.
        if (!isAdded())
            return;
        // Reached only while attached; LoginP has already saved the user before calling here.
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    @Override
    public void onLoginFailed() {
        // Skipped when detached, for the same reason as on success: a late failure must not reopen
        // the choices after the user has moved on.
        if (isAdded())
            toLoginPre();
    }
}
