/*
 * Shows the account management page for the stored user. If there is no user or the token is
 * empty, it shows a timed message whose cancel logs out, and it skips the account UI setup.
 * Otherwise it fills the icon, texts and buttons for one of three account kinds: guest,
 * third-party not bound, or registered. Clicks route the main button to bind or change-password
 * pages and open the agreement and privacy web views or the close-account notice. loadData asks
 * the presenter, which hands fresh user data back through onGetUserInfo to redraw the same views.
 */
package com.velvibex.overseas.micasdk.ui.usercenter;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.closeaccount.CloseAccountNoticeFrag;
import com.velvibex.overseas.micasdk.ui.privacy.ProtocolType;

public class UserCenterFrag extends BaseBindPFragment implements IUserCenterView {

    /**
     * Created in initPresenter and used by loadData to start the user info request.
     */
    private UserCenterP userCenterP;
    /**
     * Starts as the locally stored user and is replaced only by a non-null result in
     * onGetUserInfo; the click handlers read it at click time.
     */
    private User user;

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private ImageView iv_mts_user_center_icon;
    private TextView tv_mts_account_info_01;
    private TextView tv_mts_account_info_02;

    private Button btn_mts_account_operate;

    private TextView tv_mts_to_user_agreement;
    private TextView tv_mts_to_user_private;

    private Button btn_mts_close_account;

    /**
     * 获取实例
     */
    public static UserCenterFrag newInstance(BaseActivity baseAct) {
        // An existing fragment found under the canonical class name tag is reused only if its
        // rootView is already built; otherwise a new one is returned.
        UserCenterFrag userCenterFrag = (UserCenterFrag) baseAct.getSupportFragmentManager().findFragmentByTag(UserCenterFrag.class.getCanonicalName());
        if (userCenterFrag != null && userCenterFrag.rootView != null) {
            return userCenterFrag;
        } else {
            return new UserCenterFrag();
        }
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_usercenter_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        userCenterP = new UserCenterP();
        return userCenterP;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        iv_mts_user_center_icon = rootView.findViewById(R.id.iv_mts_user_center_icon);
        tv_mts_account_info_01 = rootView.findViewById(R.id.tv_mts_account_info_01);
        tv_mts_account_info_02 = rootView.findViewById(R.id.tv_mts_account_info_02);
        btn_mts_account_operate = rootView.findViewById(R.id.btn_mts_account_operate);
        tv_mts_to_user_agreement = rootView.findViewById(R.id.tv_mts_to_user_agreement);
        tv_mts_to_user_private = rootView.findViewById(R.id.tv_mts_to_user_private);
        btn_mts_close_account = rootView.findViewById(R.id.btn_mts_close_account);

        //页面基本元素
        tv_mts_title_name.setText(R.string.mts_account_management);
        fl_mts_title_back.setVisibility(View.VISIBLE);

        user = UserHelper.getInstance().getUser(activity);
        // A missing user or empty token blocks the page: the message shows for 4000 ms and its
        // cancel listener performs a normal logout.
        if (user == null || StringU.isNullOrEmpty(user.getToken())) {
            InterfaceImplHelper.getInstance()
                    .newMsgDialog(activity)
                    .setDurationMillis(4000)
                    .show(getString(R.string.mts_token_invalid))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LogU.e("用户信息已失效，登出当前账户");
                            InterfaceImplHelper.getInstance().normalLogout(activity);
                        }
                    });
            // Returning here skips the guest resize and setUserInfoUI, so the views keep their
            // layout defaults.
            return;
        }

        if (user.isGuest()) {
            LinearLayout ll_mts_user_center = rootView.findViewById(R.id.mts_ll_user_center);
            ViewGroup.LayoutParams layoutParams = ll_mts_user_center.getLayoutParams();
            // Guests get the panel shrunk to 87% of a fixed height, multiplied before dividing;
            // e.g. 400 px gives 400 * 87 / 100 = 348.
            layoutParams.height = layoutParams.height * 87 / 100;
            ll_mts_user_center.setLayoutParams(layoutParams);
        }

        //页面基本信息
        setUserInfoUI();
    }

    /**
     * Branches on guest, then third-party not bound, then registered; the first two share the
     * bind-email text and welcome line and differ only in the icon.
     */
    private void setUserInfoUI() {
        if (user.isGuest()) {
            btn_mts_account_operate.setText(R.string.mts_bind_email);
            iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_usercenter_guest);
            tv_mts_account_info_01.setText(R.string.mts_usercenter_no_sunborn_welcome);
            tv_mts_account_info_02.setText(user.getAccountName());
        } else if (user.isThirdAndNotBind()) {
            btn_mts_account_operate.setText(R.string.mts_bind_email);//与游客是同样文案

            // The stored platform name is matched against the enum names; an empty or unmatched
            // name falls back to the guest icon.
            if (StringU.isNotNullOrEmpty(user.getThirdPlatform())) {
                if (user.getThirdPlatform().equals(User.ThirdPlatformEnum.Twitter.getName())) {
                    iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_twitter_round);
                } else if (user.getThirdPlatform().equals(User.ThirdPlatformEnum.FACEBOOK.getName())) {
                    iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_facebook_round);
                } else if (user.getThirdPlatform().equals(User.ThirdPlatformEnum.GOOGLE.getName())) {
                    iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_google_round);

                } else { //这里特意配为 usercenter_guest 的图标
                    iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_usercenter_guest);
                }
            } else {//无值时候也用这个
                iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_usercenter_guest);
            }

            tv_mts_account_info_01.setText(R.string.mts_usercenter_no_sunborn_welcome);
            tv_mts_account_info_02.setText(user.getAccountName());
        } else {
            btn_mts_account_operate.setText(R.string.mts_change_pw);
            iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_sunborn);
            tv_mts_account_info_01.setText(R.string.mts_your_sunborn_account);
            String userName = user.getAccountName();
            String user_name_show = userName;
            // Names containing "@" are masked with coverEmail before display; other names are
            // shown unchanged.
            if (userName != null && userName.contains("@")) {
                user_name_show = StringU.coverEmail(userName);
            }
            tv_mts_account_info_02.setText(user_name_show);
        }

        // The close-account button shows for every non-guest, including third-party accounts that
        // are not bound.
        if (user != null && !user.isGuest()) { //只有注册用户才能注销
            btn_mts_close_account.setVisibility(View.VISIBLE);
        } else {
            btn_mts_close_account.setVisibility(View.GONE);
        }
    }


    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Back on this page ends the whole activity rather than popping a fragment.
                activity.finishActByUser();
            }
        });

        btn_mts_account_operate.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Uses the same three-way split as setUserInfoUI, so the target page always
                // matches the button text shown.
                if (user.isGuest()) {
                    FoundationActivity.startShow(activity, FragPageEnum.GUEST_BIND_A_NEW_ACCOUNT);

                } else if (user.isThirdAndNotBind()) {
                    FoundationActivity.startShow(activity, FragPageEnum.THIRD_BIND);
                } else {
                    FoundationActivity.startShow(activity, FragPageEnum.CHANGE_PSW);
                }
            }
        });

        tv_mts_to_user_agreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(activity, ProtocolType.AGREEMENT_PROTOCOL);

            }
        });

        tv_mts_to_user_private.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(activity, ProtocolType.PRIVACY_PROTOCOL);
            }
        });

        btn_mts_close_account.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountNoticeFrag.newInstance(activity), true);
            }
        });

    }

    @Override
    protected void loadData() {
        // The result comes back asynchronously through onGetUserInfo.
        userCenterP.load();
    }

    @Override
    public void onGetUserInfo(User user) {
        // A null result is ignored, which keeps the current user and UI as they are.
        if (user != null) {
            this.user = user;
            setUserInfoUI();
        }
    }
}
