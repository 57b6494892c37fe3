/*
 * initViews fills the title, protocol and notice from ConfigsHelper, loads the stored user, and
 * shows the e-mail field only for a third-party account with no binding. Confirm runs
 * sendDeleteMail. It checks the address and the network, picks the third-party or the normal
 * delete-mail request, and subscribes. A success response goes with paramsMap to ImgVerifyHelper,
 * which decides whether image verification is needed. The final send result comes back through
 * OnSendEmailStateCallback as a message dialog.
 */
package com.velvibex.overseas.micasdk.ui.closeaccount;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.ui.imgverify.ImgVerifyHelper;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 注销账号：展示注销协议与须知，确认后向账号邮箱发送注销邮件（三方未绑定账号由用户填写邮箱）
 */
public class CloseAccountNoticeFrag extends BaseFragment implements IBaseView {

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private TextView tv_mts_delete_protocol;
    private TextView tv_mts_delete_notice;
    private EditText et_mts_email;
    private Button btn_mts_close_account_confirm;

    /**
     * Read once in initViews and reused by sendDeleteMail; a stored user must exist, since its
     * methods are called without a null check.
     */
    private User user;

    public static CloseAccountNoticeFrag newInstance(BaseActivity activity) {
        CloseAccountNoticeFrag frag = (CloseAccountNoticeFrag) activity.getSupportFragmentManager().findFragmentByTag(CloseAccountNoticeFrag.class.getCanonicalName());
        // A registered fragment is reused only while its root view exists; otherwise a new one is
        // built.
        if (frag != null && frag.rootView != null) {
            return frag;
        }
        return new CloseAccountNoticeFrag();
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_notice_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_delete_protocol = rootView.findViewById(R.id.tv_mts_delete_protocol);
        tv_mts_delete_notice = rootView.findViewById(R.id.tv_mts_delete_notice);
        et_mts_email = rootView.findViewById(R.id.et_mts_email);
        btn_mts_close_account_confirm = rootView.findViewById(R.id.btn_mts_close_account_confirm);

        tv_mts_title_name.setText(R.string.mts_close_account_title);
        fl_mts_title_back.setVisibility(View.VISIBLE);
        // Protocol and notice texts come from ConfigsHelper, not from layout strings.
        tv_mts_delete_protocol.setText(ConfigsHelper.getInstance().getDeleteProtocol());
        tv_mts_delete_notice.setText(ConfigsHelper.getInstance().getDeleteNotice());
        user = UserHelper.getInstance().getUser(activity);
        // A third-party account with no bound e-mail names the address that gets the mail.
        et_mts_email.setVisibility(user.isThirdAndNotBind() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The title's back area behaves like the system back key.
                activity.onBackPressed();
            }
        });
        btn_mts_close_account_confirm.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                sendDeleteMail();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    private void sendDeleteMail() {
        // Taken from the same user object as the field's visibility in initViews, so the field is
        // read exactly when it was shown.
        final boolean isThird = user.isThirdAndNotBind();
        // Third-party unbound accounts use the typed address with spaces trimmed; all others use
        // the account's own e-mail and ignore the field.
        final String email = isThird ? et_mts_email.getText().toString().trim() : user.getEmail();
        // Covers both an empty field and an account without an e-mail; in either case nothing is
        // sent.
        if (StringU.isNullOrEmpty(email)) {
            activity.getMsgDialog().show(getString(R.string.mts_uac_input_email_empty));
            return;
        }
        // Checked after the address, so an empty address is reported even when offline.
        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        // Holds the request's parameters for ImgVerifyHelper, which receives them together with
        // the response.
        final Map<ImgVerifyHelper.ParamsKey, String> paramsMap = new HashMap<>();
        paramsMap.put(ImgVerifyHelper.ParamsKey.EMAIL, email);
        Observable<Response<JsonObject>> observable;
        if (isThird) {
            // Third-party requests carry the game user id both in the map and in the request
            // itself.
            paramsMap.put(ImgVerifyHelper.ParamsKey.SUNBORN_ID, String.valueOf(user.getGameUserId()));
            observable = ApiClientOther.getInstance().thirdDeleteMail(this, user.getGameUserId(), email, -1);
        } else {
            observable = ApiClientOther.getInstance().sendDeleteVerifyMail(this, email, -1);
        }
        observable.subscribe(new ObserverImpl<Response<JsonObject>>(activity, true, true, false) {
            @Override
            protected void onResSuccess(Response<JsonObject> r) {
                //info:check result & show img dialog if need
                ImgVerifyHelper.getInstance().checkAndIfNeedImgVerify(isThird ? ImgVerifyHelper.ImgVerifyType.THIRD_DELETE_MAIL : ImgVerifyHelper.ImgVerifyType.SEND_DELETE_VERIFY_MAIL,
                        CloseAccountNoticeFrag.this, paramsMap, r, new ImgVerifyHelper.OnSendEmailStateCallback() {
                            @Override
                            public void onSendSuccess() {
                                // String.format places the address, masked by StringU.coverEmail,
                                // into the sent-mail message.
                                activity.getMsgDialog().show(String.format(getString(R.string.mts_close_account_mail_sent), StringU.coverEmail(email)));
                            }

                            @Override
                            public void onNeedAndHadShowImgVerifyDialog() {

                            }

                            @Override
                            public void onFail(String failMsg) {
                                // A null message falls back to the generic service-error text.
                                activity.getMsgDialog().show(failMsg == null ? getString(R.string.mts_service_error) : failMsg);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }

            // Only a success response reaches ImgVerifyHelper; a failed response or request error
            // triggers nothing more in this page.
            @Override
            protected void onResFail(Response<JsonObject> r) {

            }

            @Override
            protected void onReqError(Throwable e) {

            }
        });
    }
}
