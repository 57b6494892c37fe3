/*
 * One email-and-password form used for register, forget password, change password, guest bind to a
 * new or to an existing account, and third-party bind. initViews reads the page type from the
 * arguments and sets the title, the notice and which fields show. Submit checks the fields, stores
 * the email and password in fields, and starts the request of the presenter that matches the type.
 * The presenters answer through the view interfaces this fragment implements. A success either
 * moves on to VerifyEmailFrag with the stored values, or, for password mails, shows where the mail
 * went and goes back; every fail callback does nothing here. Registering first checks whether a
 * guest is on the device and, if one is, binds that guest instead.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.userAccountChange.usbirthday.USBirthdayCheckHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱 + 密码表单：注册、忘记密码、修改密码、游客绑定（新 / 已有账号）、三方绑定，按页面类型区分
 */
public class UserAccountChangeFrag extends BaseMultiplePFragment implements IRegisterView, IChangeOrForgetPswView, IGuestBindView, IThirdAccountBindView {

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private TextView tv_mts_uac_notice;
    private EditText et_mts_email;
    private EditText et_mts_psw;
    private EditText et_mts_psw_again;
    private Button btn_mts_submit;
    private TextView tv_mts_to_guest_bind_exist;

    /**
     * Register is used when no page type argument is given.
     */
    private UserAccountChangePageType pageType = UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;
    /**
     * Set on each submit and read later by the presenter callbacks and toVerifyEmail, so they hold
     * the values of the request in flight; they stay empty until the first submit.
     */
    private String email = "";
    private String pw = "";
    //注册时设备已有游客：改为该游客绑定新账号
    private User guestUserWhenRegister;

    /**
     * One presenter for each request family, created in initPresenter and kept here for direct
     * calls.
     */
    private RegisterP registerP;
    private ChangeOrForgetP changeOrForgetP;
    private GuestBindP guestBindP;
    private ThirdAccountBindP thirdAccountBindP;

    private static final String PAGE_TYPE = "page_type";

    /**
     * Reuses the tagged fragment only when it already shows the same page type.
     */
    public static UserAccountChangeFrag newInstance(BaseActivity activity, UserAccountChangePageType pageType) {
        // For example, a tagged fragment showing register is not reused for a forget-password
        // page; a new one is made, with the type put in its Bundle.
        UserAccountChangeFrag frag = (UserAccountChangeFrag) activity.getSupportFragmentManager().findFragmentByTag(UserAccountChangeFrag.class.getCanonicalName());
        if (frag != null && frag.rootView != null && frag.pageType == pageType) {
            return frag;
        }
        frag = new UserAccountChangeFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAGE_TYPE, pageType);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_user_account_change_frag;
    }

    @Override
    public List<BasePresenter> initPresenter() {
        List<BasePresenter> presenters = new ArrayList<>();
        // The assignments inside add keep field references to the same instances that are handed
        // to the base class.
        presenters.add(registerP = new RegisterP());
        presenters.add(changeOrForgetP = new ChangeOrForgetP());
        presenters.add(guestBindP = new GuestBindP());
        presenters.add(thirdAccountBindP = new ThirdAccountBindP());
        return presenters;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_uac_notice = rootView.findViewById(R.id.tv_mts_uac_notice);
        et_mts_email = rootView.findViewById(R.id.et_mts_email);
        et_mts_psw = rootView.findViewById(R.id.et_mts_psw);
        et_mts_psw_again = rootView.findViewById(R.id.et_mts_psw_again);
        btn_mts_submit = rootView.findViewById(R.id.btn_mts_submit);
        tv_mts_to_guest_bind_exist = rootView.findViewById(R.id.tv_mts_to_guest_bind_exist);
        fl_mts_title_back.setVisibility(View.VISIBLE);

        // Without the argument, pageType keeps its register default.
        if (getArguments() != null && getArguments().getSerializable(PAGE_TYPE) != null) {
            pageType = (UserAccountChangePageType) getArguments().getSerializable(PAGE_TYPE);
        }
        switch (pageType) {
            case U_A_C_PAGE_TYPE_FORGET_PSW:
                setTexts(R.string.mts_uac_title_forget_psw, R.string.mts_uac_notice_psw);
                break;
            case U_A_C_PAGE_TYPE_CHANGE_PSW:
                setTexts(R.string.mts_uac_title_change_psw, R.string.mts_uac_notice_psw);
                // Change password fills in the email of the stored user when there is one.
                User user = UserHelper.getInstance().getUser(activity);
                if (user != null) {
                    et_mts_email.setText(user.getEmail());
                }
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
                setTexts(R.string.mts_uac_title_bind_email, R.string.mts_uac_notice_bind_new);
                // Only the new-account guest bind shows the link to the existing-account bind.
                tv_mts_to_guest_bind_exist.setVisibility(View.VISIBLE);
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
                setTexts(R.string.mts_uac_title_bind_exist, R.string.mts_uac_notice_bind_exist);
                // The existing-account bind asks for an email only, which matches needPsw being
                // false at submit.
                et_mts_psw.setVisibility(View.GONE);
                et_mts_psw_again.setVisibility(View.GONE);
                break;
            case U_A_C_PAGE_TYPE_THIRD_BIND:
                setTexts(R.string.mts_uac_title_bind_email, R.string.mts_uac_notice_bind_new);
                break;
            // Register and any type not listed above get the register texts.
            default:
                setTexts(R.string.mts_uac_title_register, R.string.mts_uac_notice_register);
                break;
        }
    }

    private void setTexts(int titleResId, int noticeResId) {
        tv_mts_title_name.setText(titleResId);
        tv_mts_uac_notice.setText(noticeResId);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.onBackPressed();
            }
        });
        btn_mts_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onSubmitBtnClick();
            }
        });
        tv_mts_to_guest_bind_exist.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Opens the existing-account bind as a separate page instead of changing the type
                // of this fragment.
                FoundationActivity.startShow(activity, FragPageEnum.GUEST_BIND_A_EXIST_ACCOUNT);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * An empty or mismatched field shows a message and sends nothing.
     */
    private void onSubmitBtnClick() {
        // The email is trimmed but the password is not, so spaces count as part of a password.
        email = et_mts_email.getText().toString().trim();
        pw = et_mts_psw.getText().toString();
        boolean needPsw = pageType != UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST;
        if (StringU.isNullOrEmpty(email)) {
            activity.getMsgDialog().show(getString(R.string.mts_uac_input_email_empty));
            return;
        }
        if (needPsw && StringU.isNullOrEmpty(pw)) {
            activity.getMsgDialog().show(getString(R.string.mts_uac_input_psw_empty));
            return;
        }
        // The confirm field is compared exactly as typed, also untrimmed.
        if (needPsw && !pw.equals(et_mts_psw_again.getText().toString())) {
            activity.getMsgDialog().show(getString(R.string.mts_uac_psw_not_same));
            return;
        }
        switch (pageType) {
            case U_A_C_PAGE_TYPE_REGISTER:
                // Cleared so that a guest kept from an earlier register attempt cannot steer this
                // attempt's bind result to the guest-verify branch.
                guestUserWhenRegister = null;
                // With the age switch off, the helper calls back at once without a dialog.
                USBirthdayCheckHelper.getInstance().showUSBirthdayCheckDialog(activity, this, new USBirthdayCheckHelper.OnCallback() {
                    @Override
                    public void onCheckBirthDayDone() {
                        // The presenter answers through onIsGuestExist or onIsGuestNotExist below.
                        registerP.isGuestExist(email, pw);
                    }
                });
                break;
            case U_A_C_PAGE_TYPE_FORGET_PSW:
                changeOrForgetP.forgetPswRequest(email, pw);
                break;
            case U_A_C_PAGE_TYPE_CHANGE_PSW:
                changeOrForgetP.changePswRequest(email, pw);
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
                // The token of the stored current user names the guest that is being bound.
                guestBindP.guestBindaNewAccountRequest(UserHelper.getInstance().getToken(activity), email, pw);
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
                guestBindP.guestBindaExistAccountRequest(email);
                break;
            case U_A_C_PAGE_TYPE_THIRD_BIND:
                thirdAccountBindP.thirdBindRequest(email, pw);
                break;
            // Any other type sends nothing.
            default:
                break;
        }
    }

    private void toVerifyEmail(UserAccountChangePageType verifyPageType, User guestUser) {
        // The verify page gets the email and password from the last submit, plus the guest when
        // the bind came from registering.
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, VerifyEmailFrag.newInstance(activity, verifyPageType, email, pw, guestUser), true);
    }

    /**
     * The mail confirms the new password; the page shows where it went and goes back.
     */
    private void onPswMailSent(String email) {
        // The address is passed through StringU.coverEmail before it goes into the message, and
        // the page then goes back.
        activity.getMsgDialog().show(String.format(getString(R.string.mts_uac_psw_mail_sent), StringU.coverEmail(email)));
        activity.onBackPressed();
    }

    @Override
    public void onIsGuestNotExist() {
        // No guest on the device, so a plain registration is sent with the stored email and
        // password.
        registerP.registerRequest(email, pw, true);
    }

    @Override
    public void onIsGuestExist(User guestUser) {
        // Kept so onGuestBindANewSuccess can tell this path from a bind started on the guest-bind
        // page; the request uses this guest's own token, not the current user's.
        guestUserWhenRegister = guestUser;
        guestBindP.guestBindaNewAccountRequest(guestUser.getToken(), email, pw);
    }

    @Override
    public void onRegisterSuccess() {
        toVerifyEmail(UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER, null);
    }

    @Override
    public void onRegisterFail() {

    }

    @Override
    public void onRegisterEmailResendSuccess() {

    }

    @Override
    public void onRegisterEmailResendFail() {

    }

    @Override
    public void onForgetSuccess(String email) {
        onPswMailSent(email);
    }

    @Override
    public void onChangeSuccess(String email) {
        onPswMailSent(email);
    }

    @Override
    public void onForgetFail() {

    }

    @Override
    public void onChangeFail() {

    }

    @Override
    public void onGuestBindANewSuccess() {
        // Trace: register with a guest on the device sets guestUserWhenRegister, and the bind
        // success opens the verify page as GUEST_BIND_A_NEW_WHEN_REGISTER with that guest. A bind
        // from the guest-bind page leaves the field null and opens GUEST_BIND_A_NEW.
        if (guestUserWhenRegister != null) {
            toVerifyEmail(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER, guestUserWhenRegister);
        } else {
            toVerifyEmail(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW, null);
        }
    }

    @Override
    public void onGuestBindANewFail() {

    }

    @Override
    public void onGuestBindExistSuccess() {
        // The password field is hidden on this page, so the pw passed on is whatever that hidden
        // field held at submit.
        toVerifyEmail(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST, null);
    }

    @Override
    public void onGuestBindExistFail() {

    }

    @Override
    public void onThirdAccountBindSuccess() {
        // Third-party bind success goes to the verify page with no guest.
        toVerifyEmail(UserAccountChangePageType.U_A_C_PAGE_TYPE_THIRD_BIND, null);
    }

    @Override
    public void onThirdAccountBindFail() {

    }
}
