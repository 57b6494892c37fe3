/*
 * Bridges a Unity game to the native SDKs. Static methods called from C# parse their JSON string
 * arguments with the shared Gson into ArrayMaps. They then forward the work to the main SDK
 * singleton, the customer-service library, the stats SDK or Google Play Games. Results go back
 * through UnityPlayer.UnitySendMessage to the object named by C_SHARP_CLASS_NAME, with method
 * names such as OnLogin or OnPayFinish. SDK events reach the game through the GameImplMTSCallback
 * that init registers. Each asynchronous Play Games outcome is reported as a small JSON object
 * from the sendPlayGames helpers, with failures turned into text by getTaskErrorMessage.
 */
package com.velvibex.sdk.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.ArrayMap;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.AndroidU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.tool.CompatThemeDialogHelper;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.sdk.OnCSCallback;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;
import com.velvibex.overseas.thirdstats.sdk.MicaAdSDK;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public class MTSDKHelper {
    /**
     * Request code passed with the achievements panel intent in doShowAchievements, so a result
     * for that screen can be told apart in the activity's onActivityResult.
     */
    private static final int RC_PLAY_GAMES_ACHIEVEMENTS = 10001;
    /**
     * Failure branch for ensurePlayGamesSignedIn, given one readable error text built by
     * getTaskErrorMessage or a fixed not-authenticated text.
     */
    private interface PlayGamesAuthFailureCallback {
        void onFailure(String errorMessage);
    }

    /**
     * Callback registered with the main SDK in init. It turns each SDK event into a
     * UnitySendMessage call, and for the two exit events it acts on the activity itself.
     */
    private static final class GameImplMTSCallback implements MTSCallback {
        /**
         * Held weakly so the callback does not keep a finished activity alive; get() can then
         * return null, which the exit-dialog branch checks before use.
         */
        private WeakReference<Activity> wrActivity;

        public GameImplMTSCallback(Activity activity) {
            wrActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onBack(MTSCallBackEventType eventType, ArrayMap<MTSCallbackField, String> resultArr) {
            // Serializes the whole result map once up front; most success branches send this JSON,
            // while the resource branches send one field and the fail branches send an empty
            // string.
            String result = InterfaceImplHelper.GSON.toJson(resultArr);
            switch (eventType) {
                case INIT_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnInit", result);
                    break;
                case INIT_FAIL:
                    // A failed init reuses the OnInit method with an empty string, so the C# side
                    // tells success from failure by whether the payload is empty.
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnInit", "");
                    break;
                // Sends only the COLLECT_RES field value, not the whole map, so the game gets the
                // resource string as the SDK delivered it.
                case GET_COLLECT_RES_SUCCESS:
                    // 获取登记人信息资源成功
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetCollectRes", resultArr.get(MTSCallbackField.COLLECT_RES));
                    break;
                 case GET_COLLECT_RES_FAIL:
                    // 获取登记人信息资源失败
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetCollectRes", "");
                    break;
                 case GET_GAME_RES_URLS_SUCCESS:
                    // 获取自助客服需要展示的文字和图片资源成功
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetGameResUrls", resultArr.get(MTSCallbackField.GAME_RES_URLS));
                    break;
                 case GET_GAME_RES_URLS_FAIL:
                    // 获取自助客服需要展示的文字和图片资源失败
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetGameResUrls", "");
                    break;
                case LOGIN_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogin", result);
                    break;
                case ACCOUNT_INFO_REFRESH:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAccountInfoRefresh", result);
                    break;
                case REGISTER_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnRegister", result);
                    break;
                // Success and failure of logout both send an empty payload to OnLogout, so the
                // game cannot tell them apart from this message alone.
                case LOGOUT_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogout", "");
                    break;
                case LOGOUT_FAIL:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogout", "");
                    break;
                case ACCOUNT_SWITCH_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAccountSwitch", result);
                    break;
                case GUEST_BIND_PHONE_SUCCESS:
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGuestBindPhoneSwitch", result);
                    break;
                case EXIT_SELF_SHOW_DIALOG: // 展示退出确认弹窗，确认后结束Activity
                    // The dialog is built only while the activity is still reachable; otherwise
                    // the event is dropped and nothing is shown.
                    if (wrActivity != null && wrActivity.get() != null) {
                        CompatThemeDialogHelper builder = new CompatThemeDialogHelper(wrActivity.get());
                        builder.setTitle(wrActivity.get().getString(AndroidU.getResStringId(wrActivity.get(), "mts_notify_text_attention")))
                                .setMessage(wrActivity.get().getString(AndroidU.getResStringId(wrActivity.get(), "mts_exist_game_notice")))
                                .setCancelable(true)
                                .setPositiveButton(wrActivity.get().getString(AndroidU.getResStringId(wrActivity.get(), "mts_make_sure_text")), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Confirming dismisses the dialog and then finishes the
                                        // activity, which ends the game screen; cancelling, or the
                                        // back key since the dialog is cancelable, only closes the
                                        // dialog.
                                        dialog.dismiss();
                                        wrActivity.get().finish();
                                    }
                                })
                                .setNegativeButton(wrActivity.get().getString(AndroidU.getResStringId(wrActivity.get(), "mts_cancel_text")), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    break;
                // Here the channel has already shown and confirmed its own exit dialog, so the
                // activity is finished directly without a second prompt.
                case EXIT_CHANNEL_HAD_DIALOG_OK: // 渠道已展示退出弹窗并确认，结束Activity
                    wrActivity.get().finish();
                    break;
                case ANTI_ADDICTION_OUT:
                    // 防沉迷游戏回调
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAntiAddictionOut", result);
                    break;
                case PERMISSION_ALL_SUCCESS:
                    // 所有权限获取成功,游戏流程自行处理
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPermissionAllSuccess", result);
                    break;
                case PERMISSION_PART_FAIL:
                    // 部分权限获取失败,游戏流程自行处理
                    String isNecessary = resultArr.get(MTSCallbackField.PERMISSION_IS_NECESSARY);
                    String successArrStr = resultArr.get(MTSCallbackField.PERMISSION_SUCCESS_ARR);
                    String failedArrStr = resultArr.get(MTSCallbackField.PERMISSION_FAILED_ARR);
                    // If StringU.isJson rejects either list string, no OnPermissionPartFail
                    // message is sent at all.
                    if (StringU.isJson(successArrStr) && StringU.isJson(failedArrStr)) {
                        JsonArray successArr = JsonParser.parseString(successArrStr).getAsJsonArray();
                        JsonArray failedArr = JsonParser.parseString(failedArrStr).getAsJsonArray();
                        JsonObject jsonObject = new JsonObject();
                        // Keys are the enum constant names. For example, isNecessary "true",
                        // success "[\"a\"]" and failed "[\"b\"]" give
                        // {"PERMISSION_IS_NECESSARY":"true","PERMISSION_SUCCESS_ARR":["a"],"PERMISSION_FAILED_ARR":["b"]}.
                        jsonObject.addProperty(MTSCallbackField.PERMISSION_IS_NECESSARY.name(), isNecessary);
                        jsonObject.add(MTSCallbackField.PERMISSION_SUCCESS_ARR.name(), successArr);
                        jsonObject.add(MTSCallbackField.PERMISSION_FAILED_ARR.name(), failedArr);

                        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPermissionPartFail", InterfaceImplHelper.GSON.toJson(jsonObject));
                    }
                    break;
                case PAY_SUCCESS:
                    // 支付成功
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "0");
                    break;
                case PAY_FAIL:
                    // 支付失败
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "-1");
                    break;
                case PAY_CANCEL:
                    // 支付取消
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "-1");
                    break;
                // Outcome of changeSDKServerForX arrives here and is reported as "1" for success
                // or "0" for failure.
                case CHANGE_SDK_SERVER_SUCCESS_FOR_X:
                    //X测修改域名成功
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnChangeSDKServerForX", "1");
                    break;
                case CHANGE_SDK_SERVER_FAIL_FOR_X:
                    //X测修改域名失败
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnChangeSDKServerForX", "0");
                    break;
                // Any event type not listed is ignored, and no message reaches Unity for it.
                default:
                    break;
            }
        }
    }

    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call in this class; it
     * must match the listener object in the scene.
     */
    private static final String C_SHARP_CLASS_NAME = "MicaSDKListener";

    // SDK初始化
    public static void init(Activity activity, String paramsJsonStr) {

        // Starts empty so that a null or empty argument still gives the SDK a usable map; Gson
        // reads each JSON key as an MTSInitParamKey constant.
        ArrayMap<MTSInitParamKey, String> initParam = new ArrayMap<>();
        if (StringU.isNotNullOrEmpty(paramsJsonStr)) {
            initParam = InterfaceImplHelper.GSON.fromJson(paramsJsonStr, new TypeToken<ArrayMap<MTSInitParamKey, String>>(){}.getType());
        }
        // The SDK is initialized before customer service, and the same parsed map feeds both.
        MicaSDK.getInstance().init(activity, initParam, new GameImplMTSCallback(activity));

        // 自助客服
        initCustomService(activity, initParam);
    }

    /**
     * Starts the customer-service library from the same init parameters and wires its new-message
     * notice to Unity.
     */
    private static void initCustomService(Activity activity, ArrayMap<MTSInitParamKey, String> initParam) {
        // 如果没有填充参数，则不初始化自助客服
        if (!StringU.isNotNullOrEmpty(initParam.get(MTSInitParamKey.SDK_CS_BASE_URL))) {
            return;
        }

        String channelIdStr = initParam.get(MTSInitParamKey.GAME_CHANNEL_ID);
        // Defaults to 0 when GAME_CHANNEL_ID is missing or not numeric; for example "42" becomes
        // 42 and "abc" stays 0.
        int channelId = 0;
        if (channelIdStr != null && StringU.checkStrIsNum(channelIdStr)) {
            channelId = Integer.parseInt(channelIdStr);
        }

        // 自助客服
        CSLib csLib = CSLib.getInstance();
        // Passes the customer-service, account and OSS base URLs, the channel id and the game
        // name; the callback reports the unread-reply flag to OnHaveNewMsg as "1" or "0".
        csLib.init(initParam.get(MTSInitParamKey.SDK_CS_BASE_URL), initParam.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL),
                initParam.get(MTSInitParamKey.SDK_CS_OSS_URL), channelId, initParam.get(MTSInitParamKey.GAME_NAME), new OnCSCallback() {
                    // 后台回复消息小红点
                    @Override
                    public void onHaveNewMsg(boolean isHaveNewMsg) {
                        LogU.d("MTSCallback CSLib onHaveNewMsg:" + isHaveNewMsg);
                        if (isHaveNewMsg) {
                            UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnHaveNewMsg", "1");
                        } else {
                            UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnHaveNewMsg", "0");
                        }
                    }
                });

        // 设置语言code
        csLib.setLanguageType(activity, initParam.get(MTSInitParamKey.LANGUAGE_TYPE));
    }

    // 获取登记人信息资源
    public static void getCollectRes(String collectResUrlStr){
        MicaSDK.getInstance().getCollectRes(collectResUrlStr);
    }

    // 获取自助客服需要展示的图片和文字资源
    public  static void getGameResUrls(String gameResUrlStr){
        MicaSDK.getInstance().getGameResUrls(gameResUrlStr);
    }

    // 登录
    public static void login() {
        MicaSDK.getInstance().login();
    }

    // 登出
    public static void logout() {
        MicaSDK.getInstance().logout();
    }

    // 用户中心
    public static void userCenter() {
        MicaSDK.getInstance().userCenter();
    }

    // 切换账号(游戏内切换账号入口)
    public static void accountSwitch(){
        MicaSDK.getInstance().accountSwitch();
    }

    // 退出游戏
    public static void exitGame(){
        MicaSDK.getInstance().exitGame();
    }

    // 支付
    public static void pay(String paramsJsonStr) {
        // Starts empty so that a missing, non-JSON or unparsable argument still results in a pay
        // call, with an empty parameter map.
        ArrayMap<MTSPayParamKey,String> payParam = new ArrayMap<>();
        if (StringU.isJson(paramsJsonStr)) {
            try {
                // Parse errors are caught and printed here, leaving payParam as the empty map
                // created above.
                payParam = InterfaceImplHelper.GSON.fromJson(paramsJsonStr, new TypeToken<ArrayMap<MTSPayParamKey, String>>(){}.getType());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        MicaSDK.getInstance().pay(payParam);
    }

    // 游戏角色创建上报 全量参数
    public static void trackRoleCreate(String paramsJsonStr) {
        // Gson returns null for a null string, and that null map is then passed to track
        // unchanged; the same holds for the other track methods.
        ArrayMap<String, String> params = InterfaceImplHelper.GSON.fromJson(paramsJsonStr, new TypeToken<ArrayMap<String, String>>(){}.getType());
        MicaSDK.getInstance().track("role_create", params);
    }

    // 游戏角色进入游戏上报 全量参数
    public static void trackRoleEnterGame(String paramsJsonStr) {
        ArrayMap<String, String> params = InterfaceImplHelper.GSON.fromJson(paramsJsonStr, new TypeToken<ArrayMap<String, String>>(){}.getType());
        MicaSDK.getInstance().track("role_enter_game", params);
    }

    // 游戏角色升级上报 全量参数
    public static void trackRoleLevelUp(String paramsJsonStr) {
        ArrayMap<String, String> params = InterfaceImplHelper.GSON.fromJson(paramsJsonStr, new TypeToken<ArrayMap<String, String>>(){}.getType());
        MicaSDK.getInstance().track("role_level_up", params);
    }

    // 游戏自行定义事件埋点上报 全量参数
    public static void track(String event, String paramsJsonStr) {
        // Lets the game report an event under its own name; the three role methods above are this
        // same call with fixed names.
        ArrayMap<String, String> params = InterfaceImplHelper.GSON.fromJson(paramsJsonStr, new TypeToken<ArrayMap<String, String>>(){}.getType());
        MicaSDK.getInstance().track(event, params);
    }

    /************************************** 权限相关接口 ********************************************/
    // 请求权限(传入空权限列表)
    public static void requestPermissionsNecessary() {
        // An empty list is passed on purpose; the boolean alone tells the SDK whether the request
        // is the necessary (true) or optional (false) kind.
        String[] permissions = {};
        MicaSDK.getInstance().requestPermissions(permissions, true);
    }
    public static void requestPermissionsOptional() {
        String[] permissions = {};
        MicaSDK.getInstance().requestPermissions(permissions, false);
    }
    /************************************** 权限相关接口 ********************************************/


    /************************************** 隐私协议相关接口 ********************************************/
    // 隐私协议弹窗，当前为空实现
    public static void userAgreement(){
    }
    /************************************** 隐私协议相关接口 ********************************************/

    /************************************** 自助客服接口 ********************************************/
    // 进入自助客服
    public static void csEnter(Activity activity) {
        // Opens customer service with the current user token from the main SDK, but only once the
        // library reports it is initialized.
        CSLib csLib = CSLib.getInstance();
        if (csLib.isInit()) {
            csLib.enter(activity, MicaSDK.getInstance().getUserToken(activity));
        }
    }

    // 玩家是否有未回复消息查询接口
    public static void csQueryUnreadMsg(Activity activity) {
        CSLib csLib = CSLib.getInstance();
        if (csLib.isInit()) {
            csLib.queryUnreadMsg(activity, MicaSDK.getInstance().getUserToken(activity));
        }
    }
    /************************************** 自助客服接口 ********************************************/

    // 打开日志悬浮窗
    public static void openLogcat() {
        InterfaceImpl.getInstance().openLogcat();
    }

    /**
     * Shows the SDK's app-review dialog; only the custom-service choice does work here, opening
     * customer service the same way csEnter does.
     */
    public static void appReview(final Activity gameActivity) {
        //弹出appReview弹窗，根据用户选择，调用相关的接口
        //客户选择自助客服弹窗，调用自助客服接口
        MicaSDK.getInstance().appReview(new IOnAppReviewChoice() {
            @Override
            public void onClose() {

            }

            @Override
            public void onToGoogleReviewApi() {

            }

            @Override
            public void onChoiceCustomServer() {
                // 自助客服
                CSLib csLib = CSLib.getInstance();
                if (csLib.isInit()) {
                    csLib.enter(gameActivity, MicaSDK.getInstance().getUserToken(gameActivity));
                }
            }
        });
    }

    /************************************** Google Play 游戏相关接口 ********************************************/
    // 手动拉起 Google Play 游戏登录
    public static void playGamesSignIn(Activity activity) {
        // A null activity is reported back to OnPlayGamesSignIn at once, so the game always
        // receives a result.
        if (activity == null) {
            sendPlayGamesSignInResult(false, "Activity is null");
            return;
        }
        logPlayGames("手动登录开始");
        // Always starts the interactive sign-in without checking the current state first; a
        // listener added without an executor runs on the main thread.
        PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                AuthenticationResult result = task.getResult();
                // A successful task still counts as failure unless the result says the player is
                // authenticated, and then the fixed not-authenticated text is sent.
                boolean isAuthenticated = result != null && result.isAuthenticated();
                logPlayGames("手动登录成功，是否已登录 = " + isAuthenticated);
                sendPlayGamesSignInResult(isAuthenticated, isAuthenticated ? "" : "Player is not authenticated");
            } else {
                String errorMessage = getTaskErrorMessage(task.getException());
                logPlayGames("手动登录失败，错误 = " + errorMessage);
                sendPlayGamesSignInResult(false, errorMessage);
            }
        });
    }

    /**
     * Runs onSuccess once the player is signed in, trying the silent check first and the
     * interactive sign-in second; action and achievementId are used only in log lines. In the
     * shown code only showAchievements calls it.
     */
    private static void ensurePlayGamesSignedIn(Activity activity, String action, String achievementId, Runnable onSuccess, PlayGamesAuthFailureCallback onFailure) {
        logPlayGames("确保登录开始，操作 = " + getPlayGamesLogAction(action) + "，成就ID = " + achievementId);
        // First asks whether the player is already authenticated, which avoids showing the sign-in
        // flow when it is not needed.
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                AuthenticationResult result = task.getResult();
                boolean isAuthenticated = result != null && result.isAuthenticated();
                logPlayGames("查询登录状态成功，操作 = " + getPlayGamesLogAction(action) + "，是否已登录 = " + isAuthenticated);
                // An authenticated player goes straight to onSuccess and returns. A failed query,
                // or a player who is not authenticated, falls through to the interactive sign-in
                // below.
                if (result != null && result.isAuthenticated()) {
                    onSuccess.run();
                    return;
                }
            } else {
                logPlayGames("查询登录状态失败，操作 = " + getPlayGamesLogAction(action) + "，错误 = " + getTaskErrorMessage(task.getException()));
            }

            logPlayGames("signIn 开始，操作 = " + getPlayGamesLogAction(action));
            // The fallback sign-in decides the final outcome: authenticated runs onSuccess, and
            // anything else calls onFailure with a message.
            PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(signInTask -> {
                if (signInTask.isSuccessful()) {
                    AuthenticationResult result = signInTask.getResult();
                    boolean isAuthenticated = result != null && result.isAuthenticated();
                    logPlayGames("signIn 成功，操作 = " + getPlayGamesLogAction(action) + "，是否已登录 = " + isAuthenticated);
                    if (result != null && result.isAuthenticated()) {
                        onSuccess.run();
                    } else {
                        onFailure.onFailure("Player is not authenticated");
                    }
                } else {
                    String errorMessage = getTaskErrorMessage(signInTask.getException());
                    logPlayGames("signIn 失败，操作 = " + getPlayGamesLogAction(action) + "，错误 = " + errorMessage);
                    onFailure.onFailure(errorMessage);
                }
            });
        });
    }

    /**
     * Checks input in a fixed order, null activity first and then an empty id, and reports each
     * rejection to Unity without calling Play Games. No sign-in check is made before the unlock.
     */
    public static void unlockAchievement(Activity activity, String achievementId) {
        if (activity == null) {
            sendPlayGamesUnlockAchievementResult(achievementId, false, "Activity is null");
            return;
        }
        if (!StringU.isNotNullOrEmpty(achievementId)) {
            sendPlayGamesUnlockAchievementResult(achievementId, false, "Achievement id is empty");
            return;
        }
        doUnlockAchievement(activity, achievementId);
    }

    /**
     * Uses the Immediate variant, which returns a Task, so the outcome can be forwarded to Unity;
     * the message is empty on success and the error text otherwise.
     */
    private static void doUnlockAchievement(Activity activity, String achievementId) {
        logPlayGames("解锁成就开始，成就ID = " + achievementId);
        PlayGames.getAchievementsClient(activity).unlockImmediate(achievementId).addOnCompleteListener(task -> {
            String message = task.isSuccessful() ? "" : getTaskErrorMessage(task.getException());
            logPlayGames("解锁成就完成，成就ID = " + achievementId + "，成功 = " + task.isSuccessful() + "，消息 = " + message);
            sendPlayGamesUnlockAchievementResult(achievementId, task.isSuccessful(), message);
        });
    }

    /**
     * Same order of checks as unlockAchievement, with a further rule that steps must be positive.
     * For example, steps 0 sends {"achievementId":"x","steps":0,"success":false,"message":"Steps
     * must be greater than 0"}.
     */
    public static void incrementAchievement(Activity activity, String achievementId, int steps) {
        if (activity == null) {
            sendPlayGamesIncrementAchievementResult(achievementId, steps, false, "Activity is null");
            return;
        }
        if (!StringU.isNotNullOrEmpty(achievementId)) {
            sendPlayGamesIncrementAchievementResult(achievementId, steps, false, "Achievement id is empty");
            return;
        }
        if (steps <= 0) {
            sendPlayGamesIncrementAchievementResult(achievementId, steps, false, "Steps must be greater than 0");
            return;
        }
        doIncrementAchievement(activity, achievementId, steps);
    }

    /**
     * Adds the given steps through the Immediate variant and echoes the id and steps back in the
     * result, so the game can match replies to requests.
     */
    private static void doIncrementAchievement(Activity activity, String achievementId, int steps) {
        logPlayGames("增量成就开始，成就ID = " + achievementId + "，步数 = " + steps);
        PlayGames.getAchievementsClient(activity).incrementImmediate(achievementId, steps).addOnCompleteListener(task -> {
            String message = task.isSuccessful() ? "" : getTaskErrorMessage(task.getException());
            logPlayGames("增量成就完成，成就ID = " + achievementId + "，步数 = " + steps + "，成功 = " + task.isSuccessful() + "，消息 = " + message);
            sendPlayGamesIncrementAchievementResult(achievementId, steps, task.isSuccessful(), message);
        });
    }

    /**
     * Only the activity is checked; on a null activity an empty array is sent with success false.
     */
    public static void loadUnlockedAchievements(Activity activity) {
        if (activity == null) {
            sendPlayGamesUnlockedAchievementsResult(false, new JsonArray(), "Activity is null");
            return;
        }
        doLoadUnlockedAchievements(activity);
    }

    private static void doLoadUnlockedAchievements(Activity activity) {
        logPlayGames("加载已解锁成就开始");
        // Passing true forces a fresh load instead of using cached data.
        PlayGames.getAchievementsClient(activity).load(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                JsonArray achievements = new JsonArray();
                AnnotatedData<AchievementBuffer> achievementsData = task.getResult();
                // A missing result or buffer is not an error: success is still reported, with an
                // empty array.
                AchievementBuffer buffer = achievementsData == null ? null : achievementsData.get();
                if (buffer != null) {
                    // freezeAndClose copies the entries into a list and closes the buffer, so the
                    // buffer needs no separate release.
                    for (Achievement achievement : DataBufferUtils.freezeAndClose(buffer)) {
                        // Only unlocked entries are kept; for example, three loaded achievements
                        // with two unlocked give an array of two {"achievementId","name"} objects.
                        if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                            JsonObject obj = new JsonObject();
                            obj.addProperty("achievementId", achievement.getAchievementId());
                            obj.addProperty("name", achievement.getName());
                            achievements.add(obj);
                        }
                    }
                }
                logPlayGames("加载已解锁成就完成，数量 = " + achievements.size());
                sendPlayGamesUnlockedAchievementsResult(true, achievements, "");
            } else {
                String message = getTaskErrorMessage(task.getException());
                logPlayGames("加载已解锁成就失败，错误 = " + message);
                sendPlayGamesUnlockedAchievementsResult(false, new JsonArray(), message);
            }
        });
    }

    /**
     * Unlike unlock and increment, opening the panel first goes through ensurePlayGamesSignedIn,
     * and sign-in failures are reported to OnPlayGamesShowAchievements.
     */
    public static void showAchievements(Activity activity) {
        if (activity == null) {
            sendPlayGamesShowAchievementsResult(false, "Activity is null");
            return;
        }
        ensurePlayGamesSignedIn(activity, "show", "", () -> doShowAchievements(activity), message -> {
            sendPlayGamesShowAchievementsResult(false, message);
        });
    }

    /**
     * Fetches the panel intent, starts it, and reports success to Unity right after the start
     * call, without waiting for the panel to close.
     */
    private static void doShowAchievements(Activity activity) {
        logPlayGames("打开成就面板开始");
        PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                logPlayGames("打开成就面板，获取 Intent 成功");
                loggedStartActivityForResult(activity, task.getResult(), RC_PLAY_GAMES_ACHIEVEMENTS);
                sendPlayGamesShowAchievementsResult(true, "");
            } else {
                String message = getTaskErrorMessage(task.getException());
                logPlayGames("打开成就面板，获取 Intent 失败，错误 = " + message);
                sendPlayGamesShowAchievementsResult(false, message);
            }
        });
    }

    /**
     * The result senders share one shape, with success and message fields; a null message becomes
     * "" so the C# side always gets a string.
     */
    private static void sendPlayGamesSignInResult(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message == null ? "" : message);
        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPlayGamesSignIn", result.toString());
    }

    /**
     * Adds the achievement id as well, with null mapped to "", so a reply can be matched even when
     * validation rejected the call.
     */
    private static void sendPlayGamesUnlockAchievementResult(String achievementId, boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("achievementId", achievementId == null ? "" : achievementId);
        result.addProperty("success", success);
        result.addProperty("message", message == null ? "" : message);
        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPlayGamesUnlockAchievement", result.toString());
    }

    /**
     * Example payload: {"achievementId":"a1","steps":3,"success":true,"message":""}.
     */
    private static void sendPlayGamesIncrementAchievementResult(String achievementId, int steps, boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("achievementId", achievementId == null ? "" : achievementId);
        result.addProperty("steps", steps);
        result.addProperty("success", success);
        result.addProperty("message", message == null ? "" : message);
        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPlayGamesIncrementAchievement", result.toString());
    }

    private static void sendPlayGamesShowAchievementsResult(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message == null ? "" : message);
        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPlayGamesShowAchievements", result.toString());
    }

    /**
     * A null list is replaced by an empty array, so the achievements field is always a JSON array.
     */
    private static void sendPlayGamesUnlockedAchievementsResult(boolean success, JsonArray achievements, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.add("achievements", achievements == null ? new JsonArray() : achievements);
        result.addProperty("message", message == null ? "" : message);
        UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPlayGamesUnlockedAchievements", result.toString());
    }

    /**
     * Turns a failed Task's exception into readable text: fixed texts for known Play Games status
     * codes, otherwise the exception message, and a fixed unknown-error text as the last fallback.
     */
    private static String getTaskErrorMessage(Exception exception) {
        // A failed task with no exception gets the unknown-error text.
        if (exception == null) {
            return "未知错误";
        }
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            switch (apiException.getStatusCode()) {
                case CommonStatusCodes.CANCELED:
                    return "用户已取消（错误码 16）";
                case CommonStatusCodes.NETWORK_ERROR:
                    return "网络连接失败（错误码 7）";
                case CommonStatusCodes.INTERNAL_ERROR:
                    return "内部错误（错误码 8）";
                case CommonStatusCodes.DEVELOPER_ERROR:
                    return "开发者配置错误，请检查 OAuth 客户端与 SHA-1 指纹（错误码 10）";
                case CommonStatusCodes.SIGN_IN_REQUIRED:
                    return "需要登录 Google Play 游戏（错误码 4）";
                case CommonStatusCodes.API_NOT_CONNECTED:
                    return "API 未连接（错误码 17）";
                default:
                    // Other status codes use the exception message if it is not empty; otherwise
                    // the text names the raw code, for example a status of 13 with no message
                    // gives a generic Play Games error with code 13.
                    String message = exception.getMessage();
                    if (StringU.isNotNullOrEmpty(message)) {
                        return message;
                    }
                    return "Play Games 错误（错误码 " + apiException.getStatusCode() + "）";
            }
        }
        // Non-API exceptions follow the same message-then-unknown fallback.
        String message = exception.getMessage();
        if (StringU.isNotNullOrEmpty(message)) {
            return message;
        }
        return "未知错误";
    }

    /**
     * Maps an action key to a readable label for log lines; an unknown key is logged as given, and
     * null as "".
     */
    private static String getPlayGamesLogAction(String action) {
        if ("unlock".equals(action)) {
            return "解锁成就";
        }
        if ("increment".equals(action)) {
            return "增量成就";
        }
        if ("loadUnlocked".equals(action)) {
            return "加载已解锁成就";
        }
        if ("show".equals(action)) {
            return "打开成就面板";
        }
        return action == null ? "" : action;
    }

    /**
     * Every Play Games log line gets the same prefix, so they can be filtered together in logcat.
     */
    private static void logPlayGames(String message) {
        LogCatU.i("MTSDKHelper -- Google Play 游戏 -- " + message);
    }
    /************************************** Google Play 游戏相关接口 ********************************************/

    public static void realNameAuth() {}

    //SDK的预置单事件打点接口，按照文档配置相关的eventKey和value
    public static void statsEventPreSet(Activity activity, String eventPreSetKeyStr, String paramsStr) {
        // A null or empty params string gives an empty map instead of null; the event key string
        // is passed on unparsed.
        ArrayMap<String, String> params = new ArrayMap<>();
        if (StringU.isNotNullOrEmpty(paramsStr)) {
            params = InterfaceImplHelper.GSON.fromJson(paramsStr, new TypeToken<ArrayMap<String, String>>(){}.getType());
        }
        MicaAdSDK.getInstance().statsEventPreSet(activity, eventPreSetKeyStr,params);
    }

    //SDK的自定义打点接口，按照文档配置相关的自定义eventKey和value
    public static void statsEventCustomSet(Activity activity, String eventCustomKeyStr, String paramsStr) {
        // Here both the event key and the params are JSON objects, each parsed to a map, with a
        // null or empty string giving an empty map.
        ArrayMap<String, String> eventCustomKey = new ArrayMap<>();
        if (StringU.isNotNullOrEmpty(eventCustomKeyStr)) {
            eventCustomKey = InterfaceImplHelper.GSON.fromJson(eventCustomKeyStr, new TypeToken<ArrayMap<String, String>>(){}.getType());
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        if (StringU.isNotNullOrEmpty(paramsStr)) {
            params = InterfaceImplHelper.GSON.fromJson(paramsStr, new TypeToken<ArrayMap<String, String>>(){}.getType());
        }
        MicaAdSDK.getInstance().statsEventCustomSet(activity, eventCustomKey, params);
    }

    // 修改sdk界面的语言类型
    public static void changeSDKLanguage(String language) {
        LogCatU.i("MTSDKHelper -- changeSDKLanguage = " + language);
        MicaSDK.getInstance().changeSDKLanguage(language);
    }

    // X测使用
    public static void changeSDKServerForX(String paramsJsonStr) {
        // Applies the new server settings to the main SDK first and then to the customer-service
        // library.
        try {
            ArrayMap<MTSInitParamKey, String> initParam = new ArrayMap<>();
            if (StringU.isNotNullOrEmpty(paramsJsonStr)) {
                initParam = InterfaceImplHelper.GSON.fromJson(paramsJsonStr, new TypeToken<ArrayMap<MTSInitParamKey, String>>(){}.getType());
            }
            LogCatU.i("MTSDKHelper --  changeSDKServerForX");
            MicaSDK.getInstance().changeSDKServerForX(initParam);
            CSLib.getInstance().changeSDKServerForX(initParam);
        }catch (Exception e){
            // Any exception, whether in parsing or in either call, is printed and swallowed, so
            // nothing reaches Unity from this method itself.
            e.printStackTrace();
        }
    }

    // 启动Activity前记录日志，Intent为空时不启动
    public static void loggedStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        // The marker line is logged before the null check, so it appears even when no activity is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is skipped quietly; doShowAchievements still reports success in that case,
        // because it does not look at the return.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
