/*
 * Implements the game-facing SDK interface as a lazily created singleton that sends game calls and
 * Activity lifecycle events to SDK helpers on the game Activity's UI thread. Initialization runs
 * in this order: init, parameter validation, a first config fetch, a privacy-protocol check that
 * may open an agreement screen, and realInit. realInit's second config fetch either marks the SDK
 * initialized or shows a retry dialog. Results reach the game through an internal callback that
 * first updates login and pay state and reports init success only once. The game Activity is held
 * weakly and set by onCreate or init, so most entry points return early until one of them has run.
 * User-facing actions also share a one-second repeat-call guard, and they restart initialization
 * when it has not yet succeeded.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.velvibex.baselib.base.app.CrashHandler;
import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.share.SharedPfBase;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;
import com.velvibex.overseas.micasdk.repository.cache.SDKRuntimeCache;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.ApiClientVersion;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.base.IOverseasBaseMicaSDK;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;
import com.velvibex.overseas.micasdk.ui.pay.PayHelper;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolAct;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolActVer2;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;

public class InterfaceImpl implements IOverseasBaseMicaSDK {

    /**
     * Receives the events passed on by callbackToGame; it is set from init's argument, and while
     * it is null events are only logged, not delivered.
     */
    protected MTSCallback mMtsGameCallback;//游戏透出的回调接口
    /**
     * Created on the first getSdkCallback call; SDK code reports events here so internal state is
     * updated before the event is passed to the game.
     */
    private MTSCallback sdkCallback;//SDK自己使用的回调接口
    /**
     * Held weakly so the singleton does not keep a destroyed game Activity alive;
     * isGameActivityValid treats a null reference and a cleared referent alike as invalid.
     */
    private WeakReference<Activity> wrActivity;
    /**
     * Set to true by onGetInitConfigsSuccess; checkInitFail and onResume read it to decide whether
     * actions may proceed.
     */
    private boolean initSuccess = false;
    /**
     * Holds the same map object the game passed to init, so entries written here, such as the
     * collect-resource base URL, also appear in the caller's map.
     */
    private ArrayMap<MTSInitParamKey, String> mInitParams;//游戏透出的初始化参数key-value map
    /**
     * Set by appReview just before the review page opens and exposed through
     * getmOnAppReviewChoice.
     */
    private IOnAppReviewChoice mOnAppReviewChoice;
    /**
     * Set to true when checkPrivacyAndRealInit finds the privacy protocol not yet agreed;
     * onNewIntent re-shows the agreement screen only while this is true and agreement is still
     * missing. No code in this class sets it back to false.
     */
    private boolean isInOnNewIntentUserProtocolUICanShow = false;//在游戏生命周期的 onNewIntent(...) 方法中，是否允许显示 用户隐私协议 UI 的标识
    /**
     * Created once in init from the game Activity; enabled in init and in onResume after init
     * success, disabled in onPause.
     */
    private LocaleLanguageTool.MyOrientationDetectorForResetLanguage myOrientationDetector;

    public IOnAppReviewChoice getmOnAppReviewChoice() {
        return mOnAppReviewChoice;
    }

    /**
     * Returns the init map, building a default map when init stored null, so callers such as
     * showUserPrivacyProtocolAct can read keys without null checks; the error log records that
     * this fallback was taken.
     */
    public ArrayMap<MTSInitParamKey, String> getmInitParams() {
        if (mInitParams == null) {
            mInitParams = new ArrayMap<>();
            //初始化参数值的初始默认值
            mInitParams.put(MTSInitParamKey.GAME_NAME, "");
            // With this default the channel id resolves to -1 whether or not it parses, and -1
            // selects the version 2 agreement screen in showUserPrivacyProtocolAct.
            mInitParams.put(MTSInitParamKey.GAME_CHANNEL_ID, "-1");
            mInitParams.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_OTHER_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_PAY_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, "https://www/");

            LogU.e("initParams == null , init(...) params are error!!!");
        }

        return mInitParams;
    }

    /**
     * Builds the internal callback once; the switch decides which side effects run before an event
     * is handed to the game through callbackToGame.
     */
    public MTSCallback getSdkCallback() {
        if (sdkCallback == null) {
            sdkCallback = new MTSCallback() {
                @Override
                public void onBack(MTSCallBackEventType eventType, ArrayMap<MTSCallbackField, String> data) {
                    LogU.d("SDK 内部的sdkCallback ：type = %s, data = %s", eventType, data.toString());
                    switch (eventType) {

                        case INIT_SUCCESS:
                            // INIT_SUCCESS can be reported more than once, because realInit may
                            // run again from onActivityResult or a retry. The flag limits pay
                            // setup and the game notification to one time, until an exit event
                            // clears it.
                            if (!isInitSuccHadReturnedToGame) {
                                // initPay and onActivityCreate are called before the game is told
                                // about success.
                                PayHelper.getInstance().initPay(getGameActivity());
                                PayHelper.getInstance().onActivityCreate();

                                callbackToGame(eventType, data);
                                isInitSuccHadReturnedToGame = true;
                            }
                            break;

                        case INIT_FAIL:
                            // Once success has been forwarded, a later failed re-run of init is
                            // not reported to the game.
                            if (!isInitSuccHadReturnedToGame) {
                                callbackToGame(eventType, data);
                            }
                            break;

                        case LOGIN_SUCCESS:
                        case REGISTER_SUCCESS:
                        case ACCOUNT_SWITCH_SUCCESS:
                        case ACCOUNT_INFO_REFRESH:
                        case GUEST_BIND_PHONE_SUCCESS:
                            // Every login-type event marks the user as logged in and notifies
                            // PayHelper before the game sees it.
                            UserHelper.getInstance().setIsOnLoginState(true);
                            PayHelper.getInstance().onUserLogin();

                            callbackToGame(eventType, data);
                            break;

                        case PERMISSION_ALL_SUCCESS:
                        case PERMISSION_PART_FAIL:
                            callbackToGame(eventType, data);
                            break;

                        case EXIT_SELF_SHOW_DIALOG:
                        case EXIT_CHANNEL_HAD_DIALOG_OK:
                            // Clearing the flag lets the next INIT_SUCCESS run pay setup and reach
                            // the game again after an exit.
                            isInitSuccHadReturnedToGame = false;
                            callbackToGame(eventType, data);
                            break;

                        default:
                            callbackToGame(eventType, data);
                            break;
                    }
                }
            };
        }
        return sdkCallback;
    }

    /**
     * Whether INIT_SUCCESS has been forwarded to the game since the last exit event; read and
     * written only in getSdkCallback's switch.
     */
    private boolean isInitSuccHadReturnedToGame;

    /**
     * The one place events are handed to the game callback; with no callback stored, the event is
     * dropped after an error log.
     */
    private void callbackToGame(MTSCallBackEventType eventType, ArrayMap<MTSCallbackField, String> data) {
        if (mMtsGameCallback != null) {
            mMtsGameCallback.onBack(eventType, data);
        } else {
            LogU.e("init(...) params are error, mtsCallback is null!!!");
        }
    }

    /**
     * Private so that the only instance comes from SingleHolder.
     */
    private InterfaceImpl() {
    }

    public static InterfaceImpl getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * 判断游戏的 Activity 是否有效
     *
     * @return 如果有效则返回true，否则返回false
     */
    public boolean isGameActivityValid() {
        // Both checks are needed: wrActivity is null before onCreate or init has run, and get()
        // returns null once the Activity has been garbage collected.
        return wrActivity != null && wrActivity.get() != null;
    }

    /**
     * Precondition: wrActivity is non-null, otherwise this throws NullPointerException; callers
     * check through checkGameActivityFail first. It can still return null if the referent is
     * cleared later.
     */
    protected Activity getGameActivity() {
        return wrActivity.get();
    }

    /**
     * Replaces the reference on each call, so the most recent onCreate or init call decides which
     * Activity is used.
     */
    private void setGameActivity(Activity activity) {
        wrActivity = new WeakReference<>(activity);
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    /**
     * INSTANCE is created when SingleHolder is first initialized, on the first getInstance call;
     * the JVM runs class initialization once and in a thread-safe way.
     */
    private static class SingleHolder {
        private static final InterfaceImpl INSTANCE = new InterfaceImpl();
    }


    /**
     * 最后点击时间记录
     */
    long lastMS = 0;

    /**
     * Returns true when called less than LIMIT_TIME_MS after the last accepted call. Only accepted
     * calls move lastMS, and one timestamp is shared by all guarded entry points, so login
     * followed by pay within a second drops the pay. Example: with lastMS 5000, a call at 5600
     * gives 600 and is rejected, lastMS staying 5000; a call at 6200 gives 1200 and is accepted,
     * setting lastMS to 6200. A zero or negative difference counts as accepted.
     */
    private boolean checkIsRepeatClick() {
        // 获取当前系统时间
        long currentMS = System.currentTimeMillis();
        //判断两次点击按钮的间距
        if ((currentMS - lastMS) > 0 && (currentMS - lastMS) < LIMIT_TIME_MS) {
            return true;
        } else {
            lastMS = currentMS;
            return false;
        }
    }

    /**
     * Repeat-call window in milliseconds used by checkIsRepeatClick.
     */
    private static final int LIMIT_TIME_MS = 1000;


    /**
     * 【必接】<br>
     * 初始化SDK
     *
     * @param activity     游戏主Activity
     * @param initParams   初始化参数
     * @param mtsGameCallback MTS回调接口
     */
    @Override
    public void init(final Activity activity, final ArrayMap<MTSInitParamKey, String> initParams, final MTSCallback mtsGameCallback) {

        // All steps run on the passed Activity's UI thread. The Activity, params and callback are
        // stored first so later checks and callbacks can reach them. The language is applied
        // before validation, so it takes effect even when validation fails.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 保存必须的回调和初始化参数对象
                setGameActivity(activity);
                // Stored before validation; if initParams is null, getmInitParams later replaces
                // it with defaults.
                mInitParams = initParams;
                mMtsGameCallback = mtsGameCallback;

                // Stops when the passed Activity is null or already collected; nothing is reported
                // to the game in that case.
                if (checkGameActivityFail()) {
                    return;
                }

                //设置语言类型
                String languageTypeFromInit = "";
                // A missing LANGUAGE_TYPE leaves an empty code, which changeLanguage replaces with
                // the stored language.
                if (mInitParams != null && mInitParams.get(MTSInitParamKey.LANGUAGE_TYPE) != null) {
                    languageTypeFromInit = mInitParams.get(MTSInitParamKey.LANGUAGE_TYPE);
                }
                LogCatU.i("interface impl init, languageTypeFromInit = " + languageTypeFromInit);
                LogU.d("init to changeSDKLanguage, languageTypeFromInit = " + languageTypeFromInit);
                changeLanguage(languageTypeFromInit);
                // Created only on the first init; later init calls reuse the detector built from
                // the first Activity and just re-enable it.
                if (myOrientationDetector == null) {
                    myOrientationDetector = new LocaleLanguageTool.MyOrientationDetectorForResetLanguage(getGameActivity());
                }
                myOrientationDetector.enable();


                // 检查init所需要的必要参数
                if (checkInitParamsFail(getGameActivity(), initParams, mMtsGameCallback)) {
                    // checkInitParamsFail has already logged and, depending on the failure, shown
                    // a dialog or reported INIT_FAIL, so init stops here.
                    return;
                }

                // 使用 GET_CONFIGS 接口所需要的BaseUrl，请保持跟initParams中的configBaseUrl一致
                mInitParams.put(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL, initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL));
                // The collect-resource URL is copied from the config URL after checkInitParamsFail
                // has formatted it, and the formatted account URL is saved through SharedPfBase.
                SharedPfBase.getInstance().setAccountBaseUrl(getGameActivity(), initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL));

                // 获取游戏初始化所需其他必要配置项
                InterfaceImplHelper.getInstance().getInitConfigs(getGameActivity(), false, new InterfaceImplHelper.OnGetInitConfigsListener() {
                    @Override
                    public void onGetSuccess(String deviceId, String languageCode) {
                        // This first config fetch only gates the flow: success, failure and no
                        // network all lead to the privacy check, and realInit fetches configs
                        // again to decide the real outcome.
                        checkPrivacyAndRealInit();
                    }

                    @Override
                    public void onGetFailed() {
                        checkPrivacyAndRealInit();
                    }

                    @Override
                    public void onNoNetFailed() {
                        checkPrivacyAndRealInit();
                    }
                });
            }
        });
    }


    /**
     * 检测是否已经同意过用户隐私协议，然后在确保已同意用户隐私协议后再进行真正的SDK初始化
     */
    private void checkPrivacyAndRealInit() {

        // Either runs realInit at once or opens the agreement screen; after agreement,
        // onActivityResult resumes with realInit.
        if (checkGameActivityFail()) {
            return;
        }

        // 判断是否已经同意用户隐私协议
        if (ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())) {
            realInit(false);
        } else {
            // Lets onNewIntent re-show the agreement screen while it is still unanswered.
            isInOnNewIntentUserProtocolUICanShow = true;
            showUserPrivacyProtocolAct();
        }
    }

    /**
     * Picks the agreement screen from GAME_CHANNEL_ID: 3 selects version 1, while 5, any other
     * number and a missing or non-numeric value (left at -1) select version 2. Example: "3" parses
     * to 3 and opens UserPrivacyProtocolAct; "abc" logs an error and opens
     * UserPrivacyProtocolActVer2.
     */
    private void showUserPrivacyProtocolAct() {
        // Reads through getmInitParams so a missing init map yields defaults instead of null.
        String channelIdStr = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        int channelId = -1;
        if (channelIdStr != null && StringU.checkStrIsNum(channelIdStr)) {
            channelId = Integer.parseInt(channelIdStr);
        } else {
            LogU.e("init param game_channel_id must be a number!!! now it is : " + channelIdStr);
        }

        if (channelId == 3) {
            showUserPrivacyProtocolActVer1();
        } else if (channelId == 5) {
            showUserPrivacyProtocolActVer2();
        } else {
            //默认V2版本的隐私协议界面
            showUserPrivacyProtocolActVer2();
        }
    }

    /**
     * Both versions start for result with request code 101 through loggedStartActivityForResult
     * and replace the default transition with a fade.
     */
    private void showUserPrivacyProtocolActVer1() {
        Intent intent = new Intent(getGameActivity(), UserPrivacyProtocolAct.class);
        loggedStartActivityForResult(getGameActivity(), intent, 101);
        getGameActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showUserPrivacyProtocolActVer2() {
        Intent intent = new Intent(getGameActivity(), UserPrivacyProtocolActVer2.class);
        loggedStartActivityForResult(getGameActivity(),intent, 101);
        getGameActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 真正的SDK初始化
     *
     * @param isInitRetry 是否为重试初始化
     */
    private void realInit(final boolean isInitRetry) {

        // Returns before touching the Activity when it is invalid; otherwise it posts the config
        // fetch to the UI thread and passes isInitRetry on to the helper.
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 获取游戏初始化所需其他必要配置项
                InterfaceImplHelper.getInstance().getInitConfigs(getGameActivity(), isInitRetry, new InterfaceImplHelper.OnGetInitConfigsListener() {
                    @Override
                    public void onGetSuccess(String deviceId, String languageCode) {
                        // This is the path that marks the SDK initialized.
                        onGetInitConfigsSuccess(deviceId, languageCode);
                    }

                    @Override
                    public void onGetFailed() {
                        // The failure text depends on the cause: a general init-failure string, or
                        // a check-network string when there is no network.
                        onGetInitConfigsFailed(getGameActivity().getString(R.string.mts_sdk_init_fail));
                    }

                    @Override
                    public void onNoNetFailed() {
                        onGetInitConfigsFailed(getGameActivity().getString(R.string.mts_need_check_net_setting));
                    }
                });
            }
        });
    }

    /**
     * The API clients are re-initialized first, then initSuccess is set and the device id cached.
     * INIT_SUCCESS goes to the internal callback only after that, so the game is told after this
     * state is in place.
     */
    private void onGetInitConfigsSuccess(String deviceId, String languageCode) {
        // 重新初始化各网络请求客户端
        ApiClientAccount.getInstance().reInit();
        ApiClientOther.getInstance().reInit();
        ApiClientPay.getInstance().reInit();
        ApiClientVersion.getInstance().reInit();

        LogCatU.i("interface inited");

        // 初始化成功后
        setInitSuccess(true);
        SDKRuntimeCache.setDeviceIdAfterInitSucc(deviceId);
        if (getSdkCallback() != null) {
            getSdkCallback().onBack(MTSCallBackEventType.INIT_SUCCESS, CallbackDataCreateU.initData(deviceId, languageCode));
        }
    }

    /**
     * Shows a one-button dialog whose button retries with realInit(true), and reports INIT_FAIL
     * with an empty device id and language; the internal callback drops that report if success was
     * already forwarded.
     */
    private void onGetInitConfigsFailed(String errMsg) {
        // 初始化失败
        InterfaceImplHelper.getInstance().showInitFailBtnDialog(getGameActivity(), errMsg, new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
            @Override
            public void onBtnClick() {
                realInit(true);
            }
        });

        LogCatU.i("interface init failed");

        getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
    }


    /**
     * 检查init所需要的必要参数
     *
     * @param activity     游戏的Activity实例
     * @param initParams   初始化参数
     * @param mtsGameCallback MTS回调接口
     * @return 如果校验失败则返回true，否则false
     */
    private boolean checkInitParamsFail(final Activity activity, final ArrayMap<MTSInitParamKey, String> initParams, final MTSCallback mtsGameCallback) {
        // Checks run in a fixed order and stop at the first failure, returning true. A null game
        // callback only shows the retry dialog, since an INIT_FAIL would reach no receiver. An
        // invalid Activity reports INIT_FAIL but shows no dialog.
        if (mtsGameCallback == null) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            LogU.e("init(...) params are error, mtsCallback is null!!!");
            return true;
        }

        // 游戏Activity实例无效时无法继续初始化
        if (!ActivityU.isActivityValid(activity)) {

            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init(...) params are error, GameActivity instance is null!!!");
            return true;
        }

        // A null or empty map fails here, before the URL formatting below writes into it.
        if (initParams == null || initParams.isEmpty()) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);

            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init(...) params are error, initParams is null!!!");
            return true;
        }

        // 格式化url
        initParams.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL)));
        // Base URLs are normalized in place before the emptiness checks, so those checks test the
        // formatted values; the CS, CS OSS and static URLs are formatted but not required.
        initParams.put(MTSInitParamKey.SDK_OTHER_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_OTHER_BASE_URL)));
        initParams.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL)));
        initParams.put(MTSInitParamKey.SDK_PAY_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_PAY_BASE_URL)));
        initParams.put(MTSInitParamKey.SDK_CS_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CS_BASE_URL)));
        initParams.put(MTSInitParamKey.SDK_CS_OSS_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CS_OSS_URL)));
        initParams.put(MTSInitParamKey.SDK_STATIC_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_STATIC_BASE_URL)));

        // Required values: a non-empty game name, a non-empty numeric channel id, and non-empty
        // account, other, pay and config base URLs.
        if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.GAME_NAME))) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);

            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init param gameName is necessary!!! now it is : null");
            return true;
        }

        String channelIdStr = initParams.get(MTSInitParamKey.GAME_CHANNEL_ID);
        if (StringU.isNullOrEmpty(channelIdStr) || !StringU.checkStrIsNum(channelIdStr)) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);

            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init param game_channel_id must be a number!!! now it is : " + channelIdStr);
            return true;
        }

        if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL))) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);

            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init param sdkAccountBaseUrl is necessary!!! now it is : null");
            return true;
        }

        if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_OTHER_BASE_URL))) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);

            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init param sdkOtherBaseUrl is necessary!!! now it is : null");
            return true;
        }

        if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_PAY_BASE_URL))) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);

            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init param sdkPayBaseUrl is necessary!!! now it is : null");
            return true;
        }

        if (StringU.isNullOrEmpty(initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL))) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);

            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init param sdkConfigBaseUrl is necessary!!! now it is : null");
            return true;
        }

        // Every check passed; init continues.
        return false;
    }

    /**
     * 【必接】<br>
     * 用户协议入口，目前仅做防重复点击和初始化状态检查
     */
    @Override
    public void userAgreement() {

        // The result of checkInitFail is not used here: the call debounces and, if init has not
        // succeeded, starts an init retry.
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }

                checkInitFail();
            }
        });
    }

    /**
     * 【必接】<br>
     * 初始化完成后，根据公告检查结果及本地用户登录缓存，来显示对应的界面（公告界面/登录界面/本地自动登录界面）
     */
    @Override
    public void login() {

        // The login flow starts when the Activity is valid, the call is not a repeat and init has
        // succeeded. A call made before init success starts a retry and is dropped, so the game
        // has to call login again.
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }

                if (checkInitFail()) {
                    return;
                }

                toStartAgreementOrAnnounceOrLogin(getGameActivity());
            }
        });
    }

    /**
     * 检查是否需要显示公告，需要则显示公告界面，否则显示登录界面或自动登录界面
     *
     * @param activity 显示界面时使用的Activity实例
     */
    public void toStartAgreementOrAnnounceOrLogin(final Activity activity) {
        // Asks the helper whether an announcement is due, then opens the announcement page or the
        // login flow; the result handler checks the Activity again so it does not open a page on
        // an Activity that is no longer valid.
        LogCatU.i("interface toSAOAOL");
        InterfaceImplHelper.getInstance().checkNewAnnounceIsNeedShow(activity, new InterfaceImplHelper.OnCheckedNewAnnounce() {
            @Override
            public void onChecked(boolean isNeedAnnounce) {

                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }

                if (isNeedAnnounce) {
                    FoundationActivity.startShow(activity, FragPageEnum.ANNOUNCE);
                } else {
                    startLoginOrAutoLogin(activity);
                }
            }
        });
    }

    /**
     * 显示 本地自动登录界面 或 登录界面
     *
     * @param activity 显示界面时使用的Activity实例
     */
    public void startLoginOrAutoLogin(final Activity activity) {
        // Chooses the page from the locally stored token: a missing or empty token opens
        // LOGIN_PRE, any other value opens AUTO_LOGIN.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 判断本地是否已有Token，如果有则显示自动登录界面，否则显示登录界面
                if (StringU.isNullOrEmpty(UserHelper.getInstance().getToken(activity))) {
                    FoundationActivity.startShow(activity, FragPageEnum.LOGIN_PRE);
                } else {
                    LogCatU.i("interface show a-l");
                    FoundationActivity.startShow(activity, FragPageEnum.AUTO_LOGIN);
                }
            }
        });
    }

    /**
     * 【非必接】<br>
     * 实名信息验证入口，目前仅做防重复点击和初始化状态检查
     */
    @Override
    public void realNameAuth() {
        // Runs the debounce and init checks; this method opens no page itself.
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }

                if (checkInitFail()) {
                    return;
                }

            }
        });
    }

    /**
     * 【必接】<br>
     * 登出
     */
    @Override
    public void logout() {

        // Logs out through normalLogout after the debounce and init checks.
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }

                if (checkInitFail()) {
                    return;
                }

                InterfaceImplHelper.getInstance().normalLogout(getGameActivity());
            }
        });
    }


    /**
     * 【非必接】<br>
     * 用户中心。
     * <p>
     * 场景：在SDK初始化完成后调用。
     */
    @Override
    public void userCenter() {

        // Opens the user center page once the Activity, debounce and init checks pass.
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }

                if (checkInitFail()) {
                    return;
                }

                LogCatU.i("interface show u-center");

                FoundationActivity.startShow(getGameActivity(), FragPageEnum.USER_CENTER);
            }
        });
    }

    /**
     * 【非必接】<br>
     * 账号切换：先登出，延迟后重新进入公告/登录流程
     */
    @Override
    public void accountSwitch() {

        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }

                if (checkInitFail()) {
                    return;
                }

                InterfaceImplHelper.getInstance().normalLogout(getGameActivity());

                // After logout, the login flow restarts 700 ms later on the main looper;
                // getGameActivity is read again when the delayed task runs, not when it is posted.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogCatU.i("interface switch");
                        toStartAgreementOrAnnounceOrLogin(getGameActivity());
                    }
                }, 700);
            }
        });
    }

    /**
     * 【必接】<br>
     * 退出游戏
     * <p>
     * 该接口通过回调告诉游戏显示SDK退出游戏弹框
     */
    @Override
    public void exitGame() {

        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogCatU.i("interface exitGame");

                exitGame(getGameActivity());
            }
        });
    }

    /**
     * Exit skips the debounce and init checks. It sends EXIT_SELF_SHOW_DIALOG through the internal
     * callback, which clears the init-success flag before passing the event to the game.
     */
    private void exitGame(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSdkCallback().onBack(MTSCallBackEventType.EXIT_SELF_SHOW_DIALOG, CallbackDataCreateU.emptyData());
            }
        });
    }

    /**
     * 【必接】<br>
     * 支付
     *
     * @param payParams 支付参数
     */
    @Override
    public void pay(final ArrayMap<MTSPayParamKey, String> payParams) {

        // The pay map is handed to PayHelper.startPay as received, after the Activity, debounce
        // and init checks; the posted Runnable holds a reference to it, so changes the caller
        // makes before it runs are seen.
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (checkIsRepeatClick()) {
                    return;
                }

                if (checkInitFail()) {
                    return;
                }

                LogCatU.i("interface call p");
                PayHelper.getInstance().startPay(getGameActivity(), payParams);
            }
        });

    }

    /**
     * 【非必接】<br>
     * 切换 语言环境
     */
    @Override
    public void changeSDKLanguage(final String languageCode) {

        // Posts the switch to the UI thread with no debounce or init requirement.
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                changeLanguage(languageCode);
            }
        });
    }

    /**
     * Precondition: a valid game Activity. An empty or null code falls back to the stored code.
     * The result is applied to both the Activity and the application context, then saved so
     * onRestart, onNewIntent and onConfigurationChanged can re-apply it. Example: an empty code
     * with "en" stored re-applies and re-saves "en".
     */
    private void changeLanguage(final String languageCode) {

        //如果输入的languageCode有效，则按输入的languageCode切换语言类型，否则读取本地语言类型并应用
        String newLanguageCode = languageCode;
        if (!StringU.isNotNullOrEmpty(newLanguageCode)) {
            newLanguageCode = ConfigsHelper.getInstance().getLanguageCode(getGameActivity());
        }

        LogU.d("changeSDKLanguage newLanguageCode = " + newLanguageCode);

        LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), newLanguageCode);
        LocaleLanguageTool.changeLocaleLanguage(getGameActivity().getApplicationContext(), newLanguageCode);

        // 保存当前的最新语言设置
        ConfigsHelper.getInstance().setLanguageCode(getGameActivity(), newLanguageCode);
    }


    /**
     * 【非必接】<br>
     * 应用评价功能
     */
    @Override
    public void appReview(final IOnAppReviewChoice iOnAppReviewChoice) {

        // The listener is stored before the review page opens, so getmOnAppReviewChoice already
        // returns it when the page starts.
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) {
                    return;
                }

                if (checkInitFail()) {
                    return;
                }

                mOnAppReviewChoice = iOnAppReviewChoice;

                LogCatU.i("interface show a-review");

                FoundationActivity.startShow(getGameActivity(), FragPageEnum.APP_REVIEW);
            }
        });
    }


    /**
     * 【非必接】<br>
     * 切换 SDK的 渠道服务器环境
     */
    @Override
    public void changeSDKServerForX(final ArrayMap<MTSInitParamKey, String> paramMap) {

        // Passes the map straight to the helper; no debounce or init check applies.
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LogCatU.i("interface changeSDKServer");
                InterfaceImplHelper.getInstance().changeSDKServerForX(paramMap);
            }
        });
    }


    /**
     * 【必接】<br>
     * 设置GameApplication的attachBaseContext回调
     *
     * @param context 作用同 Application#attachBaseContext(Context base);
     */
    @Override
    public void appAttachBaseContext(final Context context) {
        // Only logs; nothing is set up at this point.
        LogU.d("appAttachBaseContext");
    }


    /**
     * 【必接】<br>
     * 设置GameApplication的onCreate回调
     *
     * @param context Application的context实例
     */
    @Override
    public void appOnCreate(final Context context) {

        // Installs the SDK crash handler as the process-wide default uncaught-exception handler,
        // replacing any handler set earlier, then initializes LogU with its tag.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));

        //初始化打印库，标签为"mica_team_sdk"
        LogU.init("mica_team_sdk");

        LogU.d("appOnCreate");
    }


    /**
     * 【必接】<br>
     * 设置GameActivity的onCreate回调
     */
    @Override
    public void onCreate(final Activity activity) {
        // runOnUiThread runs at once when called on the UI thread, so a call from the game's own
        // onCreate stores the Activity synchronously and adds it to the Activity cache.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 保存游戏Activity实例并加入Activity缓存
                setGameActivity(activity);
                SDKActivityCache.getInstance().addActivity(activity);
            }
        });
    }


    /**
     * 【必接】<br>
     * 设置GameActivity的onStart回调
     */
    @Override
    public void onStart() {

    }


    /**
     * 【必接】<br>
     * 设置GameActivity的onResume回调
     */
    @Override
    public void onResume() {
        // Pay resume handling and the orientation detector start only after init has succeeded;
        // before that, this method does nothing.
        if (isInitSuccess()) {
            PayHelper.getInstance().onActivityResume();

            if (myOrientationDetector != null) {
                myOrientationDetector.enable();
            }
        }
    }


    /**
     * 【必接】<br>
     * 设置GameActivity的onRestart回调
     */
    @Override
    public void onRestart() {

        // Re-applies the saved language to the Activity only, not to the application context.
        if (checkGameActivityFail()) {
            return;
        }

        // 重新应用本地保存的语言设置
        LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));
    }


    /**
     * 【必接】<br>
     * 设置GameActivity的onPause回调
     */
    @Override
    public void onPause() {
        // Pauses the detector; onResume turns it back on only after init success.
        if (myOrientationDetector != null) {
            myOrientationDetector.disable();
        }
    }


    /**
     * 【必接】<br>
     * 设置GameActivity的onStop回调
     */
    @Override
    public void onStop() {

    }


    /**
     * 【必接】<br>
     * 设置GameActivity的onDestroy回调
     */
    @Override
    public void onDestroy() {
        // Helper and pay teardown run only while the Activity reference is still valid.
        if (checkGameActivityFail()) {
            return;
        }

        InterfaceImplHelper.getInstance().onDestroy(getGameActivity());
        PayHelper.getInstance().onActivityDestroy();
    }


    /**
     * 【必接】<br>
     * 设置GameActivity的 onActivityResult 回调
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When resultCode equals 101 and agreement is recorded, realInit(false) runs; the
                // result is passed to the helper afterward in every case.
                if (resultCode == 101) {
                    if (ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())) {
                        realInit(false);
                    }
                }

                InterfaceImplHelper.getInstance().onActivityResult(getGameActivity(), requestCode, resultCode, data);
            }
        });
    }


    /**
     * 【必接】<br>
     * 设置GameActivity的 onNewIntent 回调
     *
     * @param intent 作用同 Activity#onNewIntent(Intent intent)
     */
    @Override
    public void onNewIntent(final Intent intent) {

        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("onNewIntent getGameActivity() = " + getGameActivity().getLocalClassName());

                // 重新应用本地保存的语言设置
                LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));

                //判断是否已经同意用户隐私协议
                if (!ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())) {
                    //在游戏生命周期的 onNewIntent(...) 方法中，允许显示 用户隐私协议 UI 的前提下，显示 用户隐私协议 UI
                    if (isInOnNewIntentUserProtocolUICanShow) {
                        // Re-shows the agreement screen only while agreement is missing and
                        // checkPrivacyAndRealInit has found it missing at least once.
                        showUserPrivacyProtocolAct();
                    }
                }


            }
        });
    }


    /**
     * 【必接】<br>
     * 设置GameActivity的 onWindowFocusChanged 回调
     *
     * @param hasFocus      作用同 Activity#onWindowFocusChanged(boolean hasFocus)
     * @param isInTouchMode 触摸模式标识
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus, boolean isInTouchMode) {

    }


    /**
     * 【必接】<br>
     * 设置GameActivity的onRequestPermissionsResult回调
     *
     * @param requestCode  作用同 Activity#onRequestPermissionsResult(int, String[], int[])
     * @param permissions  作用同 Activity#onRequestPermissionsResult(int, String[], int[])
     * @param grantResults 作用同 Activity#onRequestPermissionsResult(int, String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Permission results go to the helper unchanged, on the UI thread.
                InterfaceImplHelper.getInstance().onRequestPermissionsResult(getGameActivity(), requestCode, permissions, grantResults);
            }
        });
    }


    /**
     * 【必接】<br>
     * 设置GameActivity的onConfigurationChanged回调，重新应用本地保存的语言设置
     *
     * @param newConfig 作用同 Activity#onConfigurationChanged(Configuration newConfig)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // newConfig is not read; on each call the saved language is re-applied to the
                // Activity.
                LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));
            }
        });
    }


    /**
     * 【必接】<br>
     * 请求想要的权限
     *
     * @param permissionArr 想要请求的权限
     * @param isNecessary   是否为游戏必须包含的权限
     */
    @Override
    public void requestPermissions(final String[] permissionArr, final boolean isNecessary) {
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No init check applies, so permissions can be requested before init succeeds.
                InterfaceImplHelper.getInstance().requestPermissions(getGameActivity(), permissionArr, isNecessary);
            }
        });
    }


    /**
     * 【非必接】<br>
     * 请求游戏资源更新的配置文件信息
     *
     * @param curRes 客户端的游戏资源版本号
     */
    @Override
    public void getGameResUrls(final String curRes) {

        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogCatU.i("interface getGameResUrls");

                // No debounce or init check; the helper receives the client resource version as
                // given.
                InterfaceImplHelper.getInstance().getGameResUrls(getGameActivity(), curRes);
            }
        });
    }


    /**
     * 【非必接】<br>
     * 获取收集资源
     *
     * @param resConstList 版本参数
     */
    @Override
    public void getCollectRes(final String resConstList) {

        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogCatU.i("interface getCollectRes");

                // No debounce or init check; the resource list string is handed to the helper as
                // given.
                InterfaceImplHelper.getInstance().getCollectRes(getGameActivity(), resConstList);
            }
        });
    }

    /**
     * 【非必接】<br>
     * 打开sdk日志
     */
    @Override
    public void openLogcat() {
        // Turns on both log switches; this class has no call that turns them off again.
        LogU.isOpenLog = true;
        LogCatU.isOpenLog = true;
    }


    /**
     * 打点事件（当前为空实现）
     *
     * @param eventType  打点事件类型字符串
     * @param extraValue 额外的支持字段对象
     */
    @Override
    public void track(final String eventType, final ArrayMap<String, String> extraValue) {
    }


    /**
     * 检测游戏平台 传入的Activity实例是否有效
     *
     * @return 无效则提示开发者并返回true，有效则返回false
     */
    private boolean checkGameActivityFail() {
        // Shared guard: logs and returns true when no Activity is stored or it has been collected.
        if (!isGameActivityValid()) {
            LogU.e("GameActivity instance == null , GameActivity instance had been recycled!!!");
            return true;
        }

        return false;
    }

    /**
     * 检测游戏初始化是否成功，未成功则重新初始化
     *
     * @return 失败则返回true，成功则返回false
     */
    private boolean checkInitFail() {

        // When init has not succeeded, it posts realInit(true) and returns true so the caller
        // drops its action; the game has to repeat the call after INIT_SUCCESS.
        if (checkGameActivityFail()) {
            return true;
        }

        if (!isInitSuccess()) {
            // Callers are already on the UI thread, so runOnUiThread runs the retry right away.
            getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realInit(true);
                }
            });

            return true;
        }
        return false;
    }

    /**
     * Logs the call first; a null intent starts nothing.
     */
    public static void loggedStartActivityForResult(Activity activity, Intent intent, int requestCode) {

        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");

        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
