/*
 * Declares the SDK's whole surface as void methods: actions the game starts, from init to track,
 * the Application hooks that take a Context, and the Activity lifecycle, result and permission
 * hooks. Only init and onCreate receive an Activity; the rest carry none. MicaSDK mirrors most of
 * these without implementing the interface, leaving out userAgreement, realNameAuth and
 * openLogcat.
 */
package com.velvibex.overseas.micasdk.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;

/**
 * The SDK's entry points: the game's calls and the lifecycle hooks of its Application and
 * Activity.
 */
public interface IOverseasBaseMicaSDK {

    /**
     * Every method returns void, so the MTSCallback given here and appReview's IOnAppReviewChoice
     * are the only result channels this interface declares.
     */
    void init(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback);

    void userAgreement();

    void login();

    void realNameAuth();

    void logout();

    void userCenter();

    void accountSwitch();

    void exitGame();

    void pay(ArrayMap<MTSPayParamKey, String> payParams);

    void changeSDKLanguage(String languageCode);

    void appReview(IOnAppReviewChoice iOnAppReviewChoice);

    void changeSDKServerForX(ArrayMap<MTSInitParamKey, String> paramMap);

    void appAttachBaseContext(Context context);

    void appOnCreate(Context context);

    void onCreate(Activity activity);

    void onStart();

    void onResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onWindowFocusChanged(boolean hasFocus, boolean isInTouchMode);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void requestPermissions(String[] permissionArr, boolean isNecessary);

    void getGameResUrls(String curRes);

    void getCollectRes(String resConstList);

    void openLogcat();

    void track(String eventType, ArrayMap<String, String> extraValue);
}
