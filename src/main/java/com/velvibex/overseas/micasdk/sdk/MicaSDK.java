/*
 * Forwards each game call and each Application or Activity hook to the InterfaceImpl singleton,
 * with the arguments unchanged, and answers getUserToken itself from UserHelper's stored token. It
 * keeps no state beyond its own lazily built instance, so any call-order rules belong to
 * InterfaceImpl. Its methods mirror IOverseasBaseMicaSDK without implementing it: userAgreement,
 * realNameAuth and openLogcat are left out and getUserToken is added.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;

/**
 * The SDK's public entry point. The game's Application and Activity forward their lifecycle
 * here; every call but getUserToken goes to InterfaceImpl.
 */
public class MicaSDK {

    private MicaSDK() {
    }

    public static MicaSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Lazy holder: the instance is made on the first getInstance call, once, under
     * class-initialization rules.
     */
    private static class SingleHolder {
        private static final MicaSDK INSTANCE = new MicaSDK();
    }

    /**
     * The stored login token, or empty when no user is logged in.
     */
    public String getUserToken(Activity activity) {
        // Preferences are read on every call, so a logout shows at once; the Activity serves only
        // as a Context.
        return UserHelper.getInstance().getToken(activity);
    }

    /**
     * Only this method and onCreate hand InterfaceImpl an Activity; the other forwarding methods
     * pass none.
     */
    public void init(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback) {
        InterfaceImpl.getInstance().init(activity, initParams, mtsCallback);
    }

    public void login() {
        InterfaceImpl.getInstance().login();
    }

    public void logout() {
        InterfaceImpl.getInstance().logout();
    }

    public void userCenter() {
        InterfaceImpl.getInstance().userCenter();
    }

    public void accountSwitch() {
        InterfaceImpl.getInstance().accountSwitch();
    }

    public void exitGame() {
        InterfaceImpl.getInstance().exitGame();
    }

    public void pay(ArrayMap<MTSPayParamKey, String> payParams) {
        InterfaceImpl.getInstance().pay(payParams);
    }

    public void changeSDKLanguage(String languageCode) {
        InterfaceImpl.getInstance().changeSDKLanguage(languageCode);
    }

    public void appReview(IOnAppReviewChoice iOnAppReviewChoice) {
        InterfaceImpl.getInstance().appReview(iOnAppReviewChoice);
    }

    public void changeSDKServerForX(ArrayMap<MTSInitParamKey, String> paramMap) {
        InterfaceImpl.getInstance().changeSDKServerForX(paramMap);
    }

    /**
     * The Application hooks take a Context instead of an Activity, since no Activity exists yet
     * while an Application attaches or is created.
     */
    public void appAttachBaseContext(Context context) {
        InterfaceImpl.getInstance().appAttachBaseContext(context);
    }

    public void appOnCreate(Context context) {
        InterfaceImpl.getInstance().appOnCreate(context);
    }

    public void onCreate(Activity activity) {
        InterfaceImpl.getInstance().onCreate(activity);
    }

    public void onStart() {
        InterfaceImpl.getInstance().onStart();
    }

    public void onResume() {
        InterfaceImpl.getInstance().onResume();
    }

    public void onRestart() {
        InterfaceImpl.getInstance().onRestart();
    }

    public void onPause() {
        InterfaceImpl.getInstance().onPause();
    }

    public void onStop() {
        InterfaceImpl.getInstance().onStop();
    }

    public void onDestroy() {
        InterfaceImpl.getInstance().onDestroy();
    }

    /**
     * The Activity's request code, result code and Intent are passed on raw; nothing is filtered
     * at this layer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InterfaceImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        InterfaceImpl.getInstance().onNewIntent(intent);
    }

    public void onWindowFocusChanged(boolean hasFocus, boolean isInTouchMode) {
        InterfaceImpl.getInstance().onWindowFocusChanged(hasFocus, isInTouchMode);
    }

    /**
     * No filtering here either: every permission result the game forwards reaches InterfaceImpl.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        InterfaceImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        InterfaceImpl.getInstance().onConfigurationChanged(newConfig);
    }

    public void requestPermissions(String[] permissionArr, boolean isNecessary) {
        InterfaceImpl.getInstance().requestPermissions(permissionArr, isNecessary);
    }

    public void getGameResUrls(String curRes) {
        InterfaceImpl.getInstance().getGameResUrls(curRes);
    }

    public void getCollectRes(String resConstList) {
        InterfaceImpl.getInstance().getCollectRes(resConstList);
    }

    /**
     * extraValue goes through as the same map object, with no copy made at this layer.
     */
    public void track(String eventType, ArrayMap<String, String> extraValue) {
        InterfaceImpl.getInstance().track(eventType, extraValue);
    }
}
