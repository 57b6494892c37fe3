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
import com.velvibex.overseas.micasdk.sdk.base.IOverseasBaseMicaSDK;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;

/**
 * The SDK's public entry point. The game's Application and Activity forward their lifecycle
 * here; every call goes to InterfaceImpl.
 */
public class MicaSDK implements IOverseasBaseMicaSDK {

    private MicaSDK() {
    }

    public static MicaSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final MicaSDK INSTANCE = new MicaSDK();
    }

    /**
     * The stored login token, or empty when no user is logged in.
     */
    public String getUserToken(Activity activity) {
        return UserHelper.getInstance().getToken(activity);
    }

    @Override
    public void init(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback) {
        InterfaceImpl.getInstance().init(activity, initParams, mtsCallback);
    }

    @Override
    public void userAgreement() {
        InterfaceImpl.getInstance().userAgreement();
    }

    @Override
    public void login() {
        InterfaceImpl.getInstance().login();
    }

    @Override
    public void realNameAuth() {
        InterfaceImpl.getInstance().realNameAuth();
    }

    @Override
    public void logout() {
        InterfaceImpl.getInstance().logout();
    }

    @Override
    public void userCenter() {
        InterfaceImpl.getInstance().userCenter();
    }

    @Override
    public void accountSwitch() {
        InterfaceImpl.getInstance().accountSwitch();
    }

    @Override
    public void exitGame() {
        InterfaceImpl.getInstance().exitGame();
    }

    @Override
    public void pay(ArrayMap<MTSPayParamKey, String> payParams) {
        InterfaceImpl.getInstance().pay(payParams);
    }

    @Override
    public void changeSDKLanguage(String languageCode) {
        InterfaceImpl.getInstance().changeSDKLanguage(languageCode);
    }

    @Override
    public void appReview(IOnAppReviewChoice iOnAppReviewChoice) {
        InterfaceImpl.getInstance().appReview(iOnAppReviewChoice);
    }

    @Override
    public void changeSDKServerForX(ArrayMap<MTSInitParamKey, String> paramMap) {
        InterfaceImpl.getInstance().changeSDKServerForX(paramMap);
    }

    @Override
    public void appAttachBaseContext(Context context) {
        InterfaceImpl.getInstance().appAttachBaseContext(context);
    }

    @Override
    public void appOnCreate(Context context) {
        InterfaceImpl.getInstance().appOnCreate(context);
    }

    @Override
    public void onCreate(Activity activity) {
        InterfaceImpl.getInstance().onCreate(activity);
    }

    @Override
    public void onStart() {
        InterfaceImpl.getInstance().onStart();
    }

    @Override
    public void onResume() {
        InterfaceImpl.getInstance().onResume();
    }

    @Override
    public void onRestart() {
        InterfaceImpl.getInstance().onRestart();
    }

    @Override
    public void onPause() {
        InterfaceImpl.getInstance().onPause();
    }

    @Override
    public void onStop() {
        InterfaceImpl.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        InterfaceImpl.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InterfaceImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        InterfaceImpl.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, boolean isInTouchMode) {
        InterfaceImpl.getInstance().onWindowFocusChanged(hasFocus, isInTouchMode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        InterfaceImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        InterfaceImpl.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void requestPermissions(String[] permissionArr, boolean isNecessary) {
        InterfaceImpl.getInstance().requestPermissions(permissionArr, isNecessary);
    }

    @Override
    public void getGameResUrls(String curRes) {
        InterfaceImpl.getInstance().getGameResUrls(curRes);
    }

    @Override
    public void getCollectRes(String resConstList) {
        InterfaceImpl.getInstance().getCollectRes(resConstList);
    }

    @Override
    public void openLogcat() {
        InterfaceImpl.getInstance().openLogcat();
    }

    @Override
    public void track(String eventType, ArrayMap<String, String> extraValue) {
        InterfaceImpl.getInstance().track(eventType, extraValue);
    }
}
