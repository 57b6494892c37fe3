/*
 * Shows the consent page for an updated privacy policy and consumes the back key so the user must
 * either accept or refuse. Two clickable spans in the intro text open the user agreement or the
 * privacy policy in FullScreenWebViewAct, using a URL built from the SDK's account base URL. A
 * vertical seek bar is kept in step with the scrolling content. Accepting saves the agreement
 * through ConfigsHelper, sets result code 101 and finishes through SDKActivityCache; refusing asks
 * for confirmation and can exit the whole app. Both dialogs are held in fields so onStop can
 * dismiss them.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.TwoBtnNoticeDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasicNormalActivity;
import com.velvibex.overseas.micasdk.custom.tools.ScrollViewSeekBarFastScrollTool;
import com.velvibex.overseas.micasdk.custom.views.AgreementScrollView;
import com.velvibex.overseas.micasdk.custom.views.seek.OnRangeChangedListener;
import com.velvibex.overseas.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.overseas.micasdk.custom.views.seek.VerticalRangeSeekBar;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.safedk.android.utils.Logger;

/**
 * 随用户隐私政策更新 而弹出的隐私政策确认页面-弹出
 */
public class UserPrivacyProtocolActVer2 extends BasicNormalActivity {

    /**
     * Most recent error dialog from showToSystemBrowser, kept so onStop can dismiss it; a new one
     * replaces it on each bad link.
     */
    private MsgDialog msgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init calls below, since both look up their views with
        // findViewById.
        setContentView(R.layout.mts_user_privacy_protocol_ver2_act);
        LogCatU.i("onCreate");
        //记录
        SDKActivityCache.getInstance().addActivity(this);
        //init
        initContentUIViews();
        initRefuseAcceptBtnViews();
    }

    private void initContentUIViews()
    {
        initAndSetAgreementContentText();
        //info:竖向拖动条
        initContentScrollControl();
    }

    /**
     * Makes the first occurrence of each link text in the intro string clickable; each link text
     * must appear in it, because its index sets the span bounds. LinkMovementMethod is what lets
     * the TextView deliver taps to the spans.
     */
    private void initAndSetAgreementContentText()
    {
        //TextView
        TextView tv_mts_agree_intro_detail = findViewById(R.id.tv_mts_agree_intro_detail);
        String  wholeLineStr = getString(R.string.mts_user_agree_intro_ver2);
        SpannableString spannableString = new SpannableString(wholeLineStr);
        // Both spans draw red, underlined, fake-bold text and differ only in which ProtocolType
        // they pass to showToSystemBrowser.
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget)
            {
                showToSystemBrowser(ProtocolType.PRIVACY_PROTOCOL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.RED);
                //设置字为粗体
                ds.setFakeBoldText(true);
            }
        };
        ClickableSpan agreementClick = new  ClickableSpan() {
            @Override
            public void onClick(View widget)
            {
                showToSystemBrowser(ProtocolType.AGREEMENT_PROTOCOL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.RED);
                //设置字为粗体
                ds.setFakeBoldText(true);
            }
        };
        String privacyHref = getString(R.string.mts_user_agree_intros_privacy_href_ver2);
        String agreementHref = getString(R.string.mts_user_agree_intros_agreement_href_ver2);
        // The span end is the start index plus the link length, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge out of the link.
        spannableString.setSpan(privacyClick,wholeLineStr.indexOf(privacyHref),wholeLineStr.indexOf(privacyHref)+privacyHref.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(agreementClick,wholeLineStr.indexOf(agreementHref),wholeLineStr.indexOf(agreementHref)+agreementHref.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_mts_agree_intro_detail.setText(spannableString);
        tv_mts_agree_intro_detail.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * init 内容滚动条
     */
    private void initContentScrollControl() {

        // The scroll view and the seek bar drive each other: scrolling moves the bar, and dragging
        // the bar scrolls the content, both through ScrollViewSeekBarFastScrollTool.
        AgreementScrollView sv_mts_agree_intro = findViewById(R.id.sv_mts_agree_intro);
        VerticalRangeSeekBar seek_mts_agree_intro = findViewById(R.id.seek_mts_agree_intro);
        //sv滑动时 设置滑条移动
        sv_mts_agree_intro.setOnCustomScrollChangeListener(new AgreementScrollView.OnCustomScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                ScrollViewSeekBarFastScrollTool.scrollSeekBar(sv_mts_agree_intro, seek_mts_agree_intro);
            }
        });
        //seek滑动时 设置滑动内容移动
        seek_mts_agree_intro.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(final RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Only leftValue is used as the position, and isFromUser is passed through to the
                // tool unchanged.
                ScrollViewSeekBarFastScrollTool.seekBarToScrollScrollView(sv_mts_agree_intro, seek_mts_agree_intro,leftValue, isFromUser);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });
    }

    /**
     * init 拒绝 同意 按钮
     */
    private void initRefuseAcceptBtnViews()
    {
        //拒绝
        Button btn_mts_user_privacy_refuse = findViewById(R.id.btn_mts_user_privacy_refuse);
        //同意
        Button btn_mts_user_privacy_accept = findViewById(R.id.btn_mts_user_privacy_accept);
        btn_mts_user_privacy_refuse.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v)
            {
                //拒绝
                LogCatU.i("refuse");
                // The confirm dialog is created on the first refusal and reused on later ones; its
                // content and button text are set again each time.
                if(twoBtnNoticeDialog == null)
                    twoBtnNoticeDialog = new TwoBtnNoticeDialog(UserPrivacyProtocolActVer2.this, R.style.CommonTransHalfDialog);
                //-about content
                twoBtnNoticeDialog.setContent(getString(R.string.mts_user_privacy_dialog_msg_ver2));
                twoBtnNoticeDialog.setBtnText(getString(R.string.mts_user_privacy_dialog_exit_ver2), getResources().getString(R.string.mts_user_privacy_dialog_cancel_ver2));
                twoBtnNoticeDialog.show(new TwoBtnNoticeDialog.OnDialogClick() {
                    @Override
                    public void onLeftBtnClick()
                    {
                        // The left button is the exit choice and closes the whole app through
                        // SDKActivityCache; the right (cancel) button does nothing more.
                        SDKActivityCache.getInstance().exitApp();
                    }

                    @Override
                    public void onRightBtnClick() {

                    }
                });
            }
        });
        btn_mts_user_privacy_accept.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v)
            {
                //同意
                if(!ActivityU.isActivityValid(UserPrivacyProtocolActVer2.this))
                    return;
                LogCatU.i("accept");
                //info:refresh
                ConfigsHelper.getInstance().refreshAgreePrivacyProtocolLocalVersion(UserPrivacyProtocolActVer2.this);
                // Agreement is saved locally in two steps, refreshing the stored policy version
                // and then setting the agreed flag, before the result is returned.
                ConfigsHelper.getInstance().setHadAgreePrivacyProtocol(UserPrivacyProtocolActVer2.this);
                Intent intent = new Intent();
                //info:只传递即可
                setResult(101, intent);
                // Result code 101 with an empty intent is set before finishing so the calling
                // activity receives it; finishing goes through SDKActivityCache.
                SDKActivityCache.getInstance().finishActivity(UserPrivacyProtocolActVer2.this);
            }
        });
    }

    //拦截返回键 必须选择拒绝或同意
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Only a back key-up with repeat count zero is consumed, so back cannot leave the page;
        // repeated back events and all other keys fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Refuse-confirmation dialog; stays null until the refuse button is first clicked.
     */
    private TwoBtnNoticeDialog twoBtnNoticeDialog;

    //隐私协议
    private void showToSystemBrowser(ProtocolType viewType)
    {
        // The base URL comes from the SDK init params and is joined to the path with no separator,
        // so it must already end with a slash.
        String accountUrl = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);
        String href_url = "";
        String title_name = "";
        switch (viewType)
        {
            case AGREEMENT_PROTOCOL:
                title_name = getString(R.string.mts_user_agreement_href_ver2);
                href_url = accountUrl+"agreement/user";
                break;
            case PRIVACY_PROTOCOL:
                title_name = getString(R.string.mts_user_privacy_href_ver2);
                href_url = accountUrl+"agreement/privacy";
                break;
        }

        // Only a URL containing an http or https scheme opens the web view; an unmatched type
        // leaves href_url empty and a missing base URL yields no scheme, so both show the error
        // dialog instead.
        if(href_url.contains("https://")||href_url.contains("http://"))
        {
            // Title and URL reach FullScreenWebViewAct as the extras key_title_name and
            // key_webview_url.
            Intent intent = new Intent(this, FullScreenWebViewAct.class);
            intent.putExtra("key_title_name", title_name);
            intent.putExtra("key_webview_url", href_url);
            loggedStartActivity(this, intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        else
        {
            msgDialog = InterfaceImplHelper.getInstance().newMsgDialog(this)
                    .show(getString(R.string.mts_agreement_href_is_wrong_ver2));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dialogs are dismissed once the page is no longer visible, so none stays attached to a
        // hidden activity.
        if (msgDialog != null && msgDialog.isShowing())
            msgDialog.dismiss();
        if (twoBtnNoticeDialog != null && twoBtnNoticeDialog.isShowing())
            twoBtnNoticeDialog.dismiss();
    }

    @Override
    public void finish() {
        // The fade animation is set right after super.finish so it applies to this activity's
        // exit.
        super.finish();
        //动画
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        LogCatU.i("finished");
    }
    @Override
    protected void onDestroy()
    {
        LogCatU.i("pre onDestroy");
        super.onDestroy();
    }

    //记录日志后启动页面 intent为空时忽略
    public static void loggedStartActivity(UserPrivacyProtocolActVer2 activity, Intent intent)
    {
        // The log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/velvibex/overseas/micasdk/ui/privacy/UserPrivacyProtocolActVer2;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        activity.startActivity(intent);
    }
}
