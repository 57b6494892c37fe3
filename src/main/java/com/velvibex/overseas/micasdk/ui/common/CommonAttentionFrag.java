/*
 * Notice page whose behaviour comes from the CommonAttentionType set in newInstance. For
 * GUEST_LOGIN_TYPE, confirm asks LoginP for a guest login. LoginP answers through the ILoginView
 * methods: a success sends LOGIN_SUCCESS with the user map and finishes the activity, and a
 * failure leaves the page open.
 */
package com.velvibex.overseas.micasdk.ui.common;

import android.view.View;
import android.widget.Button;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.login.ILoginView;
import com.velvibex.overseas.micasdk.ui.login.LoginP;

/**
 * Notice page shown before an action. GUEST_LOGIN_TYPE: the guest notice; confirm logs in as this
 * device's guest.
 */
public class CommonAttentionFrag extends BaseBindPFragment implements ILoginView {

    private LoginP loginP;
    /**
     * Defaults to the guest type, so a fragment built without newInstance still has a type.
     */
    private CommonAttentionType type = CommonAttentionType.GUEST_LOGIN_TYPE;

    private Button btn_mts_attention_confirm;

    public static CommonAttentionFrag newInstance(BaseActivity activity, CommonAttentionType type) {
        CommonAttentionFrag frag = (CommonAttentionFrag) activity.getSupportFragmentManager().findFragmentByTag(CommonAttentionFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null)
            frag = new CommonAttentionFrag();
        // Set on a reused fragment too, so the latest caller's type replaces the earlier one.
        frag.type = type;
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_common_attention_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        // Kept so the confirm click can call guestLogin; also returned to the base class.
        loginP = new LoginP();
        return loginP;
    }

    @Override
    protected void initViews() {
        btn_mts_attention_confirm = rootView.findViewById(R.id.btn_mts_attention_confirm);
    }

    @Override
    protected void setViewsEvent() {
        btn_mts_attention_confirm.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // CommonAttentionType has only this constant, so every confirm click starts a
                // guest login.
                if (type == CommonAttentionType.GUEST_LOGIN_TYPE)
                    loginP.guestLogin();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onLoginSuccess(User user) {
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    @Override
    public void onLoginFailed() {

    }
}
