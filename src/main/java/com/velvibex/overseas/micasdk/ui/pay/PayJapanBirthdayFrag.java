/*
 * Collects a birthday before a pay in Japan can go on. Submit trims the field and shows a message
 * and stops if it is empty; otherwise it posts the birthday through ApiClientPay. On success the
 * hosting activity is finished and the PayHelper listener is told, so the pay check runs again.
 * The close button and the back key both go through onPreBack, which reports PAY_CANCEL to the
 * game's SDK callback and finishes the activity. A rejected response or a request error leaves the
 * page open with nothing more done here.
 */
package com.velvibex.overseas.micasdk.ui.pay;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;

/**
 * 日本支付前填写生日：提交成功后 PayHelper 重新做支付校验；离开本页即取消本次支付
 */
public class PayJapanBirthdayFrag extends BaseFragment implements IBaseView {

    private FrameLayout fl_mts_title_close;
    private TextView tv_mts_title_name;
    private EditText et_mts_birthday;
    private Button btn_mts_submit;

    public static PayJapanBirthdayFrag newInstance(BaseActivity activity) {
        // Reuses the fragment registered under this class's canonical name only if its view has
        // already been built; otherwise a fresh instance is returned, with no arguments because
        // the page reads none.
        PayJapanBirthdayFrag frag = (PayJapanBirthdayFrag) activity.getSupportFragmentManager().findFragmentByTag(PayJapanBirthdayFrag.class.getCanonicalName());
        if (frag != null && frag.rootView != null) {
            return frag;
        }
        return new PayJapanBirthdayFrag();
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_pay_japan_birthday_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        et_mts_birthday = rootView.findViewById(R.id.et_mts_birthday);
        btn_mts_submit = rootView.findViewById(R.id.btn_mts_submit);
        tv_mts_title_name.setText(R.string.mts_pay_birthday_title);
        // The close button is hidden by default in the shared title layout and is shown here,
        // since it is one of the two ways to cancel.
        fl_mts_title_close.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onPreBack();
            }
        });
        btn_mts_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                submitBirthday();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    private void submitBirthday() {
        // Only surrounding spaces are removed; the text is sent as typed, with no date format
        // checked on this side.
        String birthday = et_mts_birthday.getText().toString().trim();
        if (StringU.isNullOrEmpty(birthday)) {
            activity.getMsgDialog().show(getString(R.string.mts_pay_birthday_empty));
            return;
        }
        ApiClientPay.getInstance().updateBirthday(activity, birthday).subscribe(new ObserverImpl<Response<JsonObject>>(activity, true, true) {
            @Override
            protected void onResSuccess(Response<JsonObject> r) {
                // The page is told to finish before the listener is called, so the pay check runs
                // again after this page has been asked to close.
                activity.finishActNormal();
                // PayHelper set the listener before opening this page; it runs the pay check again
                // on the game's activity.
                PayHelper.getInstance().onJapanBirthdayUpdateListener.onSuccess();
            }

            // Both failure hooks are empty: the page stays open and the pay stays pending until a
            // submit succeeds or the user leaves.
            @Override
            protected void onResFail(Response<JsonObject> r) {

            }

            @Override
            protected void onReqError(Throwable e) {

            }
        });
    }

    /**
     * Back key (FoundationActivity) and the close button: leaving the page cancels the pay.
     */
    public void onPreBack() {
        // The cancel carries a null order id in its callback data, and the activity is finished
        // right after.
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PAY_CANCEL, CallbackDataCreateU.payOrderIdData(null));
        activity.finishActNormal();
    }
}
