/*
 * Keeps the user on this page until the privacy terms are accepted or refused. Two links open the
 * agreement and privacy pages full screen through InterfaceImplHelper. Accept stores the agreed
 * version and the agreed flag, sets result 101 and finishes through SDKActivityCache, where the
 * activity registers itself on create. Refuse shows a two-button dialog: the left button exits the
 * whole app through the cache, and the right button does nothing further here. The back key is
 * swallowed, and the dialog is dismissed when the activity stops.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.TwoBtnNoticeDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasicNormalActivity;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

/**
 * 隐私政策确认页面 (version 1, channel 3). Accept records the agreement and returns result 101;
 * refuse asks whether to exit the game.
 */
public class UserPrivacyProtocolAct extends BasicNormalActivity {

    private TwoBtnNoticeDialog twoBtnNoticeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_user_privacy_protocol_act);
        // Registering in the cache lets finishActivity and exitApp close this page along with the
        // other activities the cache tracks.
        SDKActivityCache.getInstance().addActivity(this);

        findViewById(R.id.tv_mts_to_user_agreement).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(UserPrivacyProtocolAct.this, ProtocolType.AGREEMENT_PROTOCOL);
            }
        });
        findViewById(R.id.tv_mts_to_user_private).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(UserPrivacyProtocolAct.this, ProtocolType.PRIVACY_PROTOCOL);
            }
        });
        findViewById(R.id.btn_mts_user_privacy_refuse).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The dialog is built once and reused; its text and button labels are set again on
                // each refuse click.
                if (twoBtnNoticeDialog == null)
                    twoBtnNoticeDialog = new TwoBtnNoticeDialog(UserPrivacyProtocolAct.this, R.style.CommonTransHalfDialog);
                twoBtnNoticeDialog.setContent(getString(R.string.mts_user_privacy_dialog_msg_ver2));
                twoBtnNoticeDialog.setBtnText(getString(R.string.mts_user_privacy_dialog_exit_ver2), getString(R.string.mts_user_privacy_dialog_cancel_ver2));
                twoBtnNoticeDialog.show(new TwoBtnNoticeDialog.OnDialogClick() {
                    @Override
                    public void onLeftBtnClick() {
                        SDKActivityCache.getInstance().exitApp();
                    }

                    @Override
                    public void onRightBtnClick() {

                    }
                });
            }
        });
        findViewById(R.id.btn_mts_user_privacy_accept).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // If ActivityU no longer finds the activity valid, nothing is stored and no result
                // is set.
                if (!ActivityU.isActivityValid(UserPrivacyProtocolAct.this))
                    return;
                // The version and the flag are both written before the result is set, so whoever
                // receives result 101 finds the agreement already stored.
                ConfigsHelper.getInstance().refreshAgreePrivacyProtocolLocalVersion(UserPrivacyProtocolAct.this);
                ConfigsHelper.getInstance().setHadAgreePrivacyProtocol(UserPrivacyProtocolAct.this);
                // Only acceptance sets a result; refusing leads either to app exit or back to this
                // page.
                setResult(101, new Intent());
                SDKActivityCache.getInstance().finishActivity(UserPrivacyProtocolAct.this);
            }
        });
    }

    //拦截返回键 必须选择拒绝或同意
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the first key-up of the back key only; repeated events and all other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the dialog from outliving the visible activity; the next refuse click shows it
        // again with fresh text.
        if (twoBtnNoticeDialog != null && twoBtnNoticeDialog.isShowing())
            twoBtnNoticeDialog.dismiss();
    }
}
