/*
 * Shows the screen that asks the user to confirm an email address after registering or binding a
 * guest or third-party account, and drives both resending that email and checking whether it has
 * been confirmed. newInstance packs the page type, email, password and optional guest user into
 * arguments. initViews reads them back, and resetUIByType stores them in fields that the two
 * button handlers use to choose which presenter request to send. Results come back through the
 * view interfaces this fragment implements, and several of them start one of two countdown timers
 * that keep a button unclickable. The time left on each timer is kept in a field, so onPause can
 * cancel the timers and onResume can restart them where they stopped.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.login.ILoginView;
import com.velvibex.overseas.micasdk.ui.login.LoginP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements five view interfaces so that this one fragment receives callbacks from all five
 * presenters built in initPresenter; the callbacks this screen does not react to are left empty.
 */
public class VerifyEmailFrag extends BaseMultiplePFragment implements IRegisterView, IGuestBindView, IThirdAccountBindView, IVerifyEmailView, ILoginView{

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private FrameLayout fl_mts_title_close;
    private TextView tv_mts_email_address;
    private TextView mts_tv_verify_email_notice_01;
    private Button btn_mts_send_email_again;
    private Button btn_mts_verify_email_if_active;

    /**
     * Defaults to the register flow until resetUIByType replaces it with the page type from the
     * arguments.
     */
    private UserAccountChangePageType pageType = UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;
    private String email = "";
    private String pw = "";
    /**
     * Read only by the GUEST_BIND_A_NEW_WHEN_REGISTER branches; the other guest flows load the
     * stored user from UserHelper instead.
     */
    private User guestUser;

    //注册相关
    private RegisterP registerP;
    private LoginP loginP;
    //游客绑定相关
    private GuestBindP guestBindP;
    //三方绑定相关
    private ThirdAccountBindP thirdAccountBindP;
    //用户绑定邮箱是否激活相关
    private VerifyEmailP verifyEmailP;

    /**
     * 300 * 1000 = 300000 ms of waiting before the resend button becomes usable again, ticking
     * once per 1000 ms.
     */
    private static final long RESEND_TIMER_MILLIS_TOTAL = 300 * 1000; //总5分钟
    private static final long RESEND_TIMER_MILLIS_INTERVAL = 1000;
    /**
     * Milliseconds left at the last tick, or 0 when there is no countdown to resume; onResume and
     * startResendCountDownTimerAndDisableBtn both read it.
     */
    private long resendTimerTickMs = 0;
    private ResendCountDownTimer resendTimer;

    /**
     * 15 * 1000 = 15000 ms of lockout on the verify button after each check result.
     */
    private static final long VERIFY_EMAIL_TIMER_MILLIS_TOTAL = 15 * 1000; //总15秒
    private static final long VERIFY_EMAIL_TIMER_MILLIS_INTERVAL = 1000;
    /**
     * Same role as resendTimerTickMs, but for the verify countdown.
     */
    private long verifyEmailTimerTickMs = 0;
    private VerifyEmailCountDownTimer verifyEmailTimer;

    /**
     * Argument keys, shared between newInstance, which writes them, and initViews, which reads
     * them.
     */
    private static final String PAGE_TYPE = "page_type";
    private static final String EMAIL = "email";
    private static final String PSW = "psw";
    private static final String GUEST_USER = "guest_user";

    public static VerifyEmailFrag newInstance(BaseActivity activity, UserAccountChangePageType pageType, String email, String pw, User guestUser){
        // Reuses a fragment already registered under this class's canonical name as its tag
        // instead of creating a second one.
        VerifyEmailFrag verifyEmailFrag = (VerifyEmailFrag) activity.getSupportFragmentManager().findFragmentByTag(VerifyEmailFrag.class.getCanonicalName());
        // The rootView check keeps resetUIByType from running on a fragment whose views have not
        // been created yet, because it writes to view fields.
        if(verifyEmailFrag != null && verifyEmailFrag.rootView != null){
            verifyEmailFrag.resetUIByType(pageType, email, pw, guestUser);
        }else{
            verifyEmailFrag = new VerifyEmailFrag();
        }
        // A fresh bundle replaces the arguments on every call, so a later initViews on a reused
        // fragment reads the newest values rather than the first ones.
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAGE_TYPE, pageType);
        bundle.putString(EMAIL, email);
        bundle.putString(PSW, pw);
        // The key is left out when there is no guest user, and initViews turns the missing key
        // back into null.
        if(guestUser != null){
            bundle.putSerializable(GUEST_USER, guestUser);
        }
        verifyEmailFrag.setArguments(bundle);
        return verifyEmailFrag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_verify_email_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        tv_mts_email_address = rootView.findViewById(R.id.tv_mts_email_address);
        mts_tv_verify_email_notice_01 = rootView.findViewById(R.id.mts_tv_verify_email_notice_01);
        btn_mts_send_email_again = rootView.findViewById(R.id.btn_mts_send_email_again);
        btn_mts_verify_email_if_active = rootView.findViewById(R.id.btn_mts_verify_email_if_active);

        fl_mts_title_back.setVisibility(View.GONE);
        tv_mts_title_name.setText(R.string.mts_verify_your_email);
        fl_mts_title_close.setVisibility(View.VISIBLE);

        String email = getArguments().getString(EMAIL, "");
        String pw = getArguments().getString(PSW, "");
        // Falls back to the register flow when no page type was stored, which matches the field
        // default.
        Serializable pageTypeSerializable = getArguments().getSerializable(PAGE_TYPE);
        UserAccountChangePageType pageType = pageTypeSerializable != null ? (UserAccountChangePageType)pageTypeSerializable
                : UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;
        Serializable guestUserSerializable = getArguments().getSerializable(GUEST_USER);
        User guestUser = guestUserSerializable != null ? (User)guestUserSerializable : null;
        resetUIByType(pageType, email, pw, guestUser);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Unreachable while the back button stays hidden by initViews.
                activity.fragBackTool.back();
            }
        });
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Finishes the activity only after the scale animation ends, so the tap feedback
                // is visible before the screen closes.
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        activity.finishActNormal();
                    }
                });
            }
        });
        btn_mts_send_email_again.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onSendEmailAgainBtnClick();
            }
        });
        btn_mts_verify_email_if_active.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onVerifyEmailIfActiveBtnClick();
            }
        });
    }

    /**
     * Called both from initViews and directly from newInstance on a reused fragment, so it must
     * only touch views that initViews has already found.
     */
    public void resetUIByType(UserAccountChangePageType pageType, String email, String pw, User guestUser){
        this.pageType = pageType;
        this.email = email;
        this.pw = pw;
        this.guestUser = guestUser;

        // Any other page type leaves the notice text as the layout set it.
        switch (this.pageType){
            case U_A_C_PAGE_TYPE_REGISTER:
                mts_tv_verify_email_notice_01.setText(R.string.mts_please_click_email_notice_text);
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER:
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
            case U_A_C_PAGE_TYPE_THIRD_BIND:
                mts_tv_verify_email_notice_01.setText(R.string.mts_please_click_email_bind_notice_text);
                break;
            default:
                break;
        }
        tv_mts_email_address.setText(StringU.coverEmail(email));
        // Because the saved tick is zeroed first, each reset starts a full 300000 ms resend
        // lockout, even if a shorter countdown was still running.
        firstTimeStartResendCountDownTimerAndDisableBtn();
    }

    @Override
    public List<BasePresenter> initPresenter() {
        // Each presenter is assigned to its field inside the add call, so the click handlers and
        // callbacks can reach it after the base class takes the list.
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(registerP = new RegisterP());
        presenters.add(loginP = new LoginP());
        presenters.add(guestBindP = new GuestBindP());
        presenters.add(thirdAccountBindP = new ThirdAccountBindP());
        presenters.add(verifyEmailP = new VerifyEmailP());
        return presenters;
    }

    /**
     * Re-sends the confirmation by repeating the request for the current flow. Success callbacks
     * restart the resend countdown; failure callbacks leave the button clickable.
     */
    private void onSendEmailAgainBtnClick(){
        // With no network a dialog is shown and no request is made, so the button stays usable.
        if(!NetU.isNetOK(activity)){
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        switch (pageType){
            case U_A_C_PAGE_TYPE_REGISTER:
                if(registerP != null){
                    registerP.registerRequestResendEmail(email);
                }
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
                if(guestBindP != null){
                    // Uses the token of the user stored on the device; if none is stored, the
                    // click does nothing.
                    User guestUser = UserHelper.getInstance().getUser(getActivity());
                    if (guestUser == null) {
                        return;
                    }
                    guestBindP.guestBindaNewAccountRequest(guestUser.getToken(), email, pw);
                }
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER:
                // Uses the guest user passed in through the arguments, so nothing is sent when
                // that was null.
                if(guestBindP != null && guestUser != null){
                    guestBindP.guestBindaNewAccountRequest(guestUser.getToken(), email, pw);
                }
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
                if(guestBindP != null){
                    guestBindP.guestBindaExistAccountRequest(email);
                }
                break;
            case U_A_C_PAGE_TYPE_THIRD_BIND:
                if(thirdAccountBindP != null){
                    thirdAccountBindP.thirdBindRequest(email, pw);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks whether the email has been confirmed: the register flow tries to log in with the
     * email and password, and every other flow asks VerifyEmailP to bind the email. Both success
     * and failure lock this button for the verify countdown.
     */
    private void onVerifyEmailIfActiveBtnClick(){
        if(!NetU.isNetOK(activity)){
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        if(pageType == UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER){
            if(loginP != null){
                loginP.emailLogin(email, pw);
            }
        }else if(pageType == UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER){
            bindVerifiedEmail(guestUser);
        }else{
            // GUEST_BIND_A_NEW, GUEST_BIND_A_EXIST and THIRD_BIND all bind against the user stored
            // on the device.
            bindVerifiedEmail(UserHelper.getInstance().getUser(activity));
        }
    }

    /**
     * Returns without a request when user is null, so no result callback follows and the button is
     * not locked.
     */
    private void bindVerifiedEmail(User user){
        if (user == null){
            return;
        }
        String openId = user.getOpenId();
        long gameUserId = user.getGameUserId();
        if (verifyEmailP != null) {
            verifyEmailP.bindVerifiedEmail(email, openId, gameUserId);
        }
    }

    @Override
    public void onRegisterSuccess() {

    }

    @Override
    public void onRegisterFail() {

    }

    @Override
    public void onRegisterEmailResendSuccess() {
        startResendCountDownTimerAndDisableBtn();
    }

    @Override
    public void onRegisterEmailResendFail() {

    }

    @Override
    public void onIsGuestExist(User guestUser) {

    }

    @Override
    public void onIsGuestNotExist() {

    }

    @Override
    public void onGuestBindANewSuccess() {
        startResendCountDownTimerAndDisableBtn();
    }

    @Override
    public void onGuestBindANewFail() {

    }

    @Override
    public void onGuestBindExistSuccess() {
        startResendCountDownTimerAndDisableBtn();
    }

    @Override
    public void onGuestBindExistFail() {

    }

    @Override
    public void onThirdAccountBindSuccess() {
        startResendCountDownTimerAndDisableBtn();
    }

    @Override
    public void onThirdAccountBindFail() {

    }

    /**
     * Locks the button first, then either reports a login and closes the activity (guest bound
     * during registration) or reports refreshed account info and shows the success fragment.
     */
    @Override
    public void onBindVerifyEmailSuccess(User user) {
        startVerifyEmailCountDownTimerAndDisableBtn();
        if(pageType == UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER){
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
            activity.finishActNormal();
        }else{
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.ACCOUNT_INFO_REFRESH, CallbackDataCreateU.userData(user));
            // The final argument passed with SDKConfig.CONTAINER_ID is true.
            activity.fragBackTool.show(SDKConfig.CONTAINER_ID, BindEmailSuccFrag.newInstance(activity), true);
        }
    }

    @Override
    public void onBindVerifyEmailFail() {
        startVerifyEmailCountDownTimerAndDisableBtn();
    }

    /**
     * Login succeeding in the register flow ends the screen: the callback gets the user data and
     * the activity closes.
     */
    @Override
    public void onLoginSuccess(User user) {
        startVerifyEmailCountDownTimerAndDisableBtn();
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    @Override
    public void onLoginFailed() {
        startVerifyEmailCountDownTimerAndDisableBtn();
    }

    /**
     * Entry point for a new email address; clears any remainder so the countdown starts at the
     * full total.
     */
    private void firstTimeStartResendCountDownTimerAndDisableBtn(){
        resendTimerTickMs = 0;
        startResendCountDownTimerAndDisableBtn();
    }

    /**
     * Uses the saved remainder when there is one, otherwise the full total. For example, a pause
     * at 120400 ms resumes with a 120400 ms timer; after onFinish zeroes the field, the next start
     * is 300000 ms.
     */
    private void startResendCountDownTimerAndDisableBtn(){
        // Cancels any running timer so two timers never write to the same button, then disables it
        // again right after the restart.
        stopResendCountDownTimerAndEnableBtn();
        resendTimer = new ResendCountDownTimer(resendTimerTickMs > 0 ? resendTimerTickMs : RESEND_TIMER_MILLIS_TOTAL, RESEND_TIMER_MILLIS_INTERVAL);
        resendTimer.start();
        btn_mts_send_email_again.setClickable(false);
    }

    /**
     * Restores the plain label and clickability; the null check covers calls made before initViews
     * has found the button.
     */
    private void stopResendCountDownTimerAndEnableBtn(){
        cancelResendTimer();
        if(btn_mts_send_email_again != null){
            btn_mts_send_email_again.setText(R.string.mts_resent_email);
            btn_mts_send_email_again.setClickable(true);
        }
    }

    /**
     * Nulling the reference after cancel lets the start methods and lifecycle callbacks call this
     * repeatedly.
     */
    private void cancelResendTimer(){
        if(resendTimer != null){
            resendTimer.cancel();
            resendTimer = null;
        }
    }

    /**
     * Like the resend version, but verifyEmailTimerTickMs is not cleared here, so a countdown cut
     * short by onPause resumes from its remainder instead of restarting at 15000 ms.
     */
    private void startVerifyEmailCountDownTimerAndDisableBtn(){
        stopVerifyEmailCountDownTimerAndEnableBtn();
        verifyEmailTimer = new VerifyEmailCountDownTimer(verifyEmailTimerTickMs > 0 ? verifyEmailTimerTickMs : VERIFY_EMAIL_TIMER_MILLIS_TOTAL, VERIFY_EMAIL_TIMER_MILLIS_INTERVAL);
        verifyEmailTimer.start();
        btn_mts_verify_email_if_active.setClickable(false);
    }

    private void stopVerifyEmailCountDownTimerAndEnableBtn(){
        cancelVerifyEmailTimer();
        if(btn_mts_verify_email_if_active != null){
            btn_mts_verify_email_if_active.setText(getString(R.string.mts_email_verified));
            btn_mts_verify_email_if_active.setClickable(true);
        }
    }

    private void cancelVerifyEmailTimer(){
        if(verifyEmailTimer != null){
            verifyEmailTimer.cancel();
            verifyEmailTimer = null;
        }
    }

    /**
     * Its tick and finish callbacks write the fragment's fields and button directly, which is why
     * it is an inner class rather than a static one.
     */
    private class ResendCountDownTimer extends CountDownTimer {

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Saved on every tick so onResume can resume from this value. The label shows whole
            // seconds, so 299500 ms displays as 299.
            resendTimerTickMs = millisUntilFinished;
            if(btn_mts_send_email_again != null) {
                btn_mts_send_email_again.setText(String.format(getString(R.string.mts_resend_email_btn_available_s), millisUntilFinished / 1000));
                // Reasserted on every tick, so the button stays unclickable for the whole
                // countdown.
                btn_mts_send_email_again.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            // Clearing the remainder makes the next start use the full total and keeps onResume
            // from restarting a finished countdown.
            resendTimerTickMs = 0;
            stopResendCountDownTimerAndEnableBtn();
        }
    }

    private class VerifyEmailCountDownTimer extends CountDownTimer {

        public VerifyEmailCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 14700 ms left shows 14 on the label, and the value is saved so onResume
            // can continue from it.
            verifyEmailTimerTickMs = millisUntilFinished;
            if(btn_mts_verify_email_if_active != null) {
                btn_mts_verify_email_if_active.setText(String.format(getString(R.string.mts_re_verify_email_btn_available_s), millisUntilFinished / 1000));
                btn_mts_verify_email_if_active.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            // Resetting to 0 ends the lockout, so later check results start a fresh 15000 ms
            // countdown.
            verifyEmailTimerTickMs = 0;
            stopVerifyEmailCountDownTimerAndEnableBtn();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogU.d("onDetach()");
        // Only the timers are cancelled; the saved remainders stay in the fields.
        cancelVerifyEmailTimer();
        cancelResendTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogU.d("onPause()");
        // Timers are cancelled so they stop updating the button while the fragment is not visible;
        // the saved remainders are what let onResume continue them.
        cancelVerifyEmailTimer();
        cancelResendTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogU.d("onResume()");
        // Restarts only the countdowns that were still running when paused; a remainder of 0 means
        // that timer had finished or never started.
        if(resendTimerTickMs > 0){
            startResendCountDownTimerAndDisableBtn();
        }
        if(verifyEmailTimerTickMs > 0){
            startVerifyEmailCountDownTimerAndDisableBtn();
        }
    }
}
