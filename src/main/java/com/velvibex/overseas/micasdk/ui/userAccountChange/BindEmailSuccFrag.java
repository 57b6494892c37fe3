/*
 * Fragment for the email-bind success screen: it shows a close button in the title bar and the
 * current user's email in masked form via StringU.coverEmail. initViews must run before
 * setViewsEvent, because it assigns fl_mts_title_close, which the click setup dereferences.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

public class BindEmailSuccFrag extends BaseFragment implements IBaseView {


    private FrameLayout fl_mts_title_close;
    private TextView tv_mts_title_name;

    private TextView tv_mts_email_address;



    /**
     * Left empty; views are looked up in initViews instead.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }

    /**
     * Reuses a fragment already registered under the canonical class-name tag, but only when its
     * rootView exists; otherwise a new instance is returned.
     */
    public static BindEmailSuccFrag newInstance(BaseActivity activity) {
        BindEmailSuccFrag frag = (BindEmailSuccFrag) activity.getSupportFragmentManager().findFragmentByTag(BindEmailSuccFrag.class.getCanonicalName());
        if(frag == null || frag.rootView == null) {
            frag = new BindEmailSuccFrag();
        }
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_bind_email_succ_frag;
    }

    @Override
    protected void initViews() {

        fl_mts_title_close=rootView.findViewById(R.id.fl_mts_title_close);
        tv_mts_title_name=rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_email_address=rootView.findViewById(R.id.tv_mts_email_address);
        fl_mts_title_close.setVisibility(View.VISIBLE);
        tv_mts_title_name.setText(R.string.mts_verify_your_email);
        // With no stored user, the email text is left as the layout gives it.
        User user = UserHelper.getInstance().getUser(activity);
        if (user!=null)
            tv_mts_email_address.setText(StringU.coverEmail(user.getEmail()));
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // Closing finishes the host activity through finishActNormal, not just this
                // fragment.
                activity.finishActNormal();
            }
        });
    }

    @Override
    protected void loadData() {

    }

}
