/*
 * Hosts the SDK's login, account, user-center, announcement, app-review and payment-birthday
 * screens in one activity, and picks which fragment to show from a FragPageEnum. startShow either
 * re-targets a FoundationActivity that is already running or launches a new one with the enum as
 * an Intent extra. initViews reads that extra and calls switchStartFrag, which resets the page
 * background and hands the chosen fragment to fragBackTool in SDKConfig.CONTAINER_ID. Back presses
 * and activity results go to fragBackTool's current fragment first.
 */
package com.velvibex.overseas.micasdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.config.enums.PayParamsKey;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.ui.announce.AnnounceFrag;
import com.velvibex.overseas.micasdk.ui.appreview.AppReviewFrag;
import com.velvibex.overseas.micasdk.ui.auto.AutoLoginFrag;
import com.velvibex.overseas.micasdk.ui.common.CommonAttentionFrag;
import com.velvibex.overseas.micasdk.ui.common.CommonAttentionType;
import com.velvibex.overseas.micasdk.ui.login.LoginFrag;
import com.velvibex.overseas.micasdk.ui.login.LoginPreFrag;
import com.velvibex.overseas.micasdk.ui.pay.PayJapanBirthdayFrag;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangeFrag;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangePageType;
import com.velvibex.overseas.micasdk.ui.usercenter.UserCenterFrag;

import java.io.Serializable;
import java.util.HashMap;

public class FoundationActivity extends BaseActivity {

    /**
     * Intent extra key under which startShow stores the page enum and initViews reads it back.
     */
    private static final String FRAG_ENUM_KEY = "fragEnum";
    /**
     * Extra key for the optional pay parameter map read in initViews.
     */
    private static final String PAY_PARAMS_KEY = "pay_params";
    /**
     * The page to show, taken from the Intent on creation or set directly by startShow when the
     * caller is already this activity.
     */
    private FragPageEnum fragPageEnum;
    private HashMap<PayParamsKey, String> payParams;
    private LinearLayout ll_mts_sdk_act_page;

    /**
     * 启动方式
     */
    public static void startShow(Context context, FragPageEnum fragPageEnum) {
        // When the caller is already a FoundationActivity, no new activity starts: the field is
        // overwritten and switchStartFrag runs again, and the Intent extras stay as they were.
        if (context instanceof FoundationActivity) {
            FoundationActivity foundationActivity = (FoundationActivity) context;
            foundationActivity.fragPageEnum = fragPageEnum;
            foundationActivity.switchStartFrag();
        } else {
            // Otherwise a new activity is launched with the enum as a Serializable extra and a
            // fade transition, and the context is cast to Activity for overridePendingTransition.
            Intent intent = new Intent(context, FoundationActivity.class);
            intent.putExtra(FRAG_ENUM_KEY, fragPageEnum);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_foundation_act);

        // Registers this instance with the shared SDKActivityCache, and onDestroy calls
        // clearWrActivities on the same cache.
        SDKActivityCache.getInstance().addActivity(this);
        LogU.d("FoundationActivity = " + this.toString());
    }

    @Override
    public void initViews() {
        // This lookup must come before switchStartFrag, because setBackground and clearBackground
        // write to this layout.
        ll_mts_sdk_act_page = findViewById(R.id.ll_mts_sdk_act_page);

        fragPageEnum = (FragPageEnum) getIntent().getSerializableExtra(FRAG_ENUM_KEY);
        // If the Intent carries no enum, the login pre-page is shown.
        if (fragPageEnum == null)
            fragPageEnum = FragPageEnum.LOGIN_PRE;
        // The pay map is cast only when the extra is present, so payParams stays null otherwise.
        Serializable serializableExtra = getIntent().getSerializableExtra(PAY_PARAMS_KEY);
        if (serializableExtra != null)
            payParams = (HashMap<PayParamsKey, String>) serializableExtra;

        switchStartFrag();
    }

    private void switchStartFrag() {
        // The opaque background is set on every switch, so a transparent background left by an
        // earlier AUTO_LOGIN does not carry over, and AUTO_LOGIN then clears it again.
        setBackground();
        User user = UserHelper.getInstance().getUser(this);
        switch (fragPageEnum) {
            case ANNOUNCE:
                fragBackTool.show(SDKConfig.CONTAINER_ID, AnnounceFrag.newInstance(this), true);
                break;
            case AUTO_LOGIN:
                clearBackground();
                fragBackTool.show(SDKConfig.CONTAINER_ID, AutoLoginFrag.newInstance(this), true);
                break;
            case LOGIN_PRE:
                fragBackTool.show(SDKConfig.CONTAINER_ID, LoginPreFrag.newInstance(this), true);
                break;
            case LOGIN_GUEST:
                fragBackTool.show(SDKConfig.CONTAINER_ID, CommonAttentionFrag.newInstance(this, CommonAttentionType.GUEST_LOGIN_TYPE), true);
                break;
            case LOGIN_SUNBORN:
                fragBackTool.show(SDKConfig.CONTAINER_ID, LoginFrag.newInstance(this), true);
                break;
            case REGISTER:
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER), true);
                break;
            case FORGET_PSW:
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_FORGET_PSW), true);
                break;
            case USER_CENTER:
                // With no stored user, the user center is not shown and InterfaceImpl picks
                // between the agreement, announcement or login flow instead.
                if (user != null) {
                    fragBackTool.show(SDKConfig.CONTAINER_ID, UserCenterFrag.newInstance(this), true);
                } else {
                    InterfaceImpl.getInstance().toStartAgreementOrAnnounceOrLogin(this);
                }
                break;
            case CHANGE_PSW:
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_CHANGE_PSW), true);
                break;
            case GUEST_BIND_A_NEW_ACCOUNT:
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW), true);
                break;
            case GUEST_BIND_A_EXIST_ACCOUNT:
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST), true);
                break;
            case THIRD_BIND:
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_THIRD_BIND), true);
                break;
            case PAY_JAPAN_BIRTHDAY:
                fragBackTool.show(SDKConfig.CONTAINER_ID, PayJapanBirthdayFrag.newInstance(this), true);
                break;
            case APP_REVIEW:
                fragBackTool.show(SDKConfig.CONTAINER_ID, AppReviewFrag.newInstance(this), true);
                break;
            // Enum values not listed here show nothing and leave the current fragment as it is.
            default:
                break;
        }
    }

    public void setBackground() {
        ll_mts_sdk_act_page.setBackgroundColor(getResources().getColor(R.color.mts_bg_foundation));
    }

    public void clearBackground() {
        ll_mts_sdk_act_page.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first so it does not stay open over the next screen or after
        // finish.
        SoftKeyboardU.hideSoftKeyboard(this);

        Fragment fragment = fragBackTool.getCurrentShowFragment();
        // With no current fragment, the activity closes directly.
        if (fragment == null) {
            onBackPressedNormal();
        } else if (!fragBackTool.back()) {
            if (fragment instanceof AnnounceFrag) {
                return;//公告页，会做其他事情
            }
            if (fragment instanceof PayJapanBirthdayFrag) {
                ((PayJapanBirthdayFrag) fragment).onPreBack();
                return;//首要的拦截
            }
            onBackPressedNormal();
        }
    }

    private void onBackPressedNormal() {
        // The fragment tool is cleared before the default back handling finishes the activity.
        fragBackTool.clear();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the same fade used by startShow when the activity leaves.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        SDKActivityCache.getInstance().clearWrActivities();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (fragBackTool != null) {
            // Results are forwarded only to the fragment that is currently shown and visible, so
            // hidden fragments never receive them.
            if (fragBackTool.getCurrentShowFragment() != null && fragBackTool.getCurrentShowFragment().isVisible()) {
                fragBackTool.getCurrentShowFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
