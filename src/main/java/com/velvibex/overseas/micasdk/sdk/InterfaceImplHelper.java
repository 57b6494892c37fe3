/*
 * Does the server-facing and UI work behind InterfaceImpl. It fetches the remote config and maps
 * its JSON fields into ConfigsHelper, shows the two init-failure dialogs, runs logout, swaps
 * server base URLs in InterfaceImpl's init-param map, drives runtime-permission requests and
 * serves resource lists. Network calls run through the ApiClient singletons' subscribe callbacks,
 * and outcomes go out as MTSCallBackEventType events with ArrayMap payloads. The singleton keeps
 * state between calls: the current dialogs, which onDestroy dismisses and clears, and the pending
 * permission list with its necessity flag, which requestPermissions sets and
 * onRequestPermissionsResult reads and resets.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.ApiClientVersion;
import com.velvibex.overseas.micasdk.repository.http.ApiKeys;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.login.FacebookLoginHelper;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginTool;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;
import com.velvibex.overseas.micasdk.ui.privacy.ProtocolType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The work behind InterfaceImpl's entry points: remote config, init dialogs, logout, server
 * switch, permissions and resource lookups. Results reach the game through
 * InterfaceImpl.getInstance().getSdkCallback().
 */
public class InterfaceImplHelper {

    public static final Gson GSON = new Gson();

    /**
     * Request code of requestPermissions; the game Activity passes its result back through
     * MicaSDK.onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1201;

    /**
     * This file holds only the generated device id; it is separate from the user file, so
     * clearUser leaves the id in place.
     */
    private static final String SP_NAME = "mts_sdk_device";
    private static final String SP_KEY_DEVICE_ID = "device_id";
    /**
     * Only these four keys are read from changeSDKServerForX's input; any other entry in that map
     * is ignored.
     */
    private static final MTSInitParamKey[] SERVER_URL_KEYS = {MTSInitParamKey.SDK_ACCOUNT_BASE_URL,
            MTSInitParamKey.SDK_OTHER_BASE_URL, MTSInitParamKey.SDK_PAY_BASE_URL, MTSInitParamKey.SDK_CONFIG_BASE_URL};

    private OneBtnNoticeSmallBtnDialog initFailBtnDialog;
    private MsgDialog initFailMsgDialog;
    /**
     * Holds the full array the game asked for, not only the ungranted part, so the result can
     * report every entry; emptied after each result.
     */
    private String[] requestedPermissions = {};
    /**
     * Sent back as PERMISSION_IS_NECESSARY when some permission is refused.
     */
    private boolean isPermissionNecessary;

    /**
     * onNoNetFailed is chosen over onGetFailed whenever the connection is down, both before the
     * request and after an error, so the caller can tell a missing network from a server failure.
     */
    public interface OnGetInitConfigsListener {
        public void onGetSuccess(String deviceId, String languageCode);

        public void onGetFailed();

        public void onNoNetFailed();
    }

    public interface OnCheckedNewAnnounce {
        public void onChecked(boolean isNeedAnnounce);
    }

    private InterfaceImplHelper() {
    }

    public static InterfaceImplHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final InterfaceImplHelper INSTANCE = new InterfaceImplHelper();
    }

    public MsgDialog newMsgDialog(Activity activity) {
        return new MsgDialog(activity);
    }

    /**
     * Fetches the remote config with this device's id and the SDK language, and feeds
     * ConfigsHelper.initRemoteConfigs. Answers on the main thread.
     */
    public void getInitConfigs(final Activity activity, boolean isInitRetry, final OnGetInitConfigsListener listener) {
        LogU.d("getInitConfigs isInitRetry = " + isInitRetry);
        // Checked first, so no request is made while offline.
        if (!NetU.isNetOK(activity)) {
            listener.onNoNetFailed();
            return;
        }
        final String deviceId = getDeviceId(activity);
        final String languageCode = ConfigsHelper.getInstance().getLanguageCode(activity);
        // deviceId and languageCode are captured before the request, so onGetSuccess reports the
        // values that were actually sent.
        ApiClientVersion.getInstance().getConfigs(activity, deviceId, languageCode).subscribe(response -> {
            // A success code with null data still counts as failure, because initRemoteConfigs
            // needs an object.
            if (response.isSuccess() && response.getData() != null) {
                initRemoteConfigs(response.getData());
                listener.onGetSuccess(deviceId, languageCode);
            } else {
                LogU.e("getInitConfigs failed, code = %s, msg = %s", response.getCode(), response.getMsg());
                listener.onGetFailed();
            }
        }, e -> {
            LogU.e("getInitConfigs error: " + e);
            // The network is checked again after the error, so a drop during the request is
            // reported as no-net and not as a server failure.
            if (NetU.isNetOK(activity)) {
                listener.onGetFailed();
            } else {
                listener.onNoNetFailed();
            }
        });
    }

    /**
     * A field that is missing or not a primitive falls back: announce and userAgreementUrl to
     * null, both times to 0, other text to "", realSwitch, antiAddictionSwitch and
     * facebookLoginSwitch to 1, googleV1LoginSwitch and checkAgeSwitch to 0. gameRes is passed on
     * only when it is an array. The argument order must match ConfigsHelper.initRemoteConfigs.
     */
    private void initRemoteConfigs(JsonObject jo) {
        JsonElement gameRes = jo.get("gameRes");
        ConfigsHelper.getInstance().initRemoteConfigs(optStr(jo, "announce", null), (int) optLong(jo, "realSwitch", 1),
                optStr(jo, "userAgreementUrl", null), optLong(jo, "announceUpdateTime", 0), optLong(jo, "agreementUpdateTime", 0),
                optStr(jo, "payHelpNotice", ""), (int) optLong(jo, "antiAddictionSwitch", 1),
                gameRes != null && gameRes.isJsonArray() ? gameRes.getAsJsonArray() : null,
                optStr(jo, "imgVerifyHtmlBaseUrl", ""), optStr(jo, "privacyVersion", ""),
                optStr(jo, "deleteProtocol", ""), optStr(jo, "deleteNotice", ""),
                (int) optLong(jo, "facebookLoginSwitch", 1), (int) optLong(jo, "googleV1LoginSwitch", 0),
                (int) optLong(jo, "checkAgeSwitch", 0));
    }

    /**
     * Numbers and booleans come back as text, so 5 gives "5"; objects, arrays and JSON null give
     * def.
     */
    private static String optStr(JsonObject jo, String key, String def) {
        JsonElement e = jo.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
    }

    /**
     * A JSON number 1.9 truncates to 1 and the string "7" parses to 7, but a non-numeric string
     * such as "abc" throws NumberFormatException instead of returning def.
     */
    private static long optLong(JsonObject jo, String key, long def) {
        JsonElement e = jo.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsLong() : def;
    }

    /**
     * A random id made on first use and kept in SharedPreferences.
     */
    private String getDeviceId(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String deviceId = sp.getString(SP_KEY_DEVICE_ID, "");
        // A new UUID is made only when nothing, or "", is stored; otherwise the same id returns
        // until app data is cleared.
        if (StringU.isNullOrEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so the next call reads this id even
            // before the disk write ends.
            sp.edit().putString(SP_KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public void showInitFailBtnDialog(Activity activity, String errMsg, OneBtnNoticeSmallBtnDialog.OnDialogClick onDialogClick) {
        // Any copy still on screen is dismissed first, so repeated failures leave one retry
        // dialog; the field then points at the new dialog for onDestroy.
        if (initFailBtnDialog != null && initFailBtnDialog.isShowing()) {
            initFailBtnDialog.dismiss();
        }
        initFailBtnDialog = new OneBtnNoticeSmallBtnDialog(activity)
                .setContent(errMsg)
                .setBtnText(activity.getString(R.string.mts_init_fail_retry));
        initFailBtnDialog.show(onDialogClick);
    }

    /**
     * Tells the user init failed; the game has to call init again with good params.
     */
    public void showInitFailMsgDialogAndRetryPlatInit(Activity activity) {
        if (initFailMsgDialog != null && initFailMsgDialog.isShowing()) {
            initFailMsgDialog.dismiss();
        }
        // The returned dialog is kept so the next call or onDestroy can dismiss it.
        initFailMsgDialog = newMsgDialog(activity).show(activity.getString(R.string.mts_sdk_init_fail));
    }

    /**
     * Answers ConfigsHelper.isNeedShowAnnounce, posted to the main looper.
     */
    public void checkNewAnnounceIsNeedShow(Activity activity, final OnCheckedNewAnnounce onCheckedNewAnnounce) {
        final boolean isNeedAnnounce = ConfigsHelper.getInstance().isNeedShowAnnounce(activity);
        // The check runs on the calling thread and only the callback is posted, so the callback
        // comes after the current main-thread task even when the caller is already on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> onCheckedNewAnnounce.onChecked(isNeedAnnounce));
    }

    /**
     * Clears the stored user, signs out of Google and Facebook, closes every SDK page and sends
     * LOGOUT_SUCCESS.
     */
    public void normalLogout(Activity activity) {
        LogCatU.i("helper logout");
        // Local state is cleared first and the callback is sent last, so when the game gets
        // LOGOUT_SUCCESS the stored user and token are already gone.
        UserHelper.getInstance().clearUser(activity);
        GoogleLoginTool.googleLogout(activity);
        FacebookLoginHelper.getInstance().logout(activity);
        BaseActivity.finishAllOpen();
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGOUT_SUCCESS, CallbackDataCreateU.emptyData());
    }

    /**
     * Opens the agreement or privacy page at the account base URL, as the privacy page does.
     */
    public void showFullScreenWebView(Activity activity, ProtocolType protocolType) {
        String accountUrl = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);
        String titleName;
        String url;
        if (protocolType == ProtocolType.AGREEMENT_PROTOCOL) {
            titleName = activity.getString(R.string.mts_user_agreement_href_ver2);
            url = accountUrl + ApiKeys.AGREEMENT_USER;
        } else {
            titleName = activity.getString(R.string.mts_user_privacy_href_ver2);
            url = accountUrl + ApiKeys.AGREEMENT_PRIVACY;
        }
        // The scheme text may appear anywhere in url for it to pass; without it the wrong-link
        // message is shown and no page opens.
        if (url.contains("https://") || url.contains("http://")) {
            Intent intent = new Intent(activity, FullScreenWebViewAct.class);
            intent.putExtra("key_title_name", titleName);
            intent.putExtra("key_webview_url", url);
            activity.startActivity(intent);
            // The fade replaces the default activity transition for this launch only.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            newMsgDialog(activity).show(activity.getString(R.string.mts_agreement_href_is_wrong_ver2));
        }
    }

    /**
     * @return the value under key in the init param EXTEND_JSON object, or "" when absent
     */
    public String getValueFromInitParamExtendJson(String key) {
        String extendJson = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.EXTEND_JSON);
        if (!StringU.isJson(extendJson)) {
            return "";
        }
        JsonElement root = JsonParser.parseString(extendJson);
        // A JSON array or primitive at the root also gives "", since only an object has keys.
        if (!root.isJsonObject()) {
            return "";
        }
        JsonElement value = root.getAsJsonObject().get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        // Strings come back unquoted and nested values as JSON text: for key a, {"a":"x"} gives x
        // and {"a":{"b":1}} gives {"b":1}.
        return jsonText(value);
    }

    /**
     * Usable when every given base URL (account, other, pay, config) is http(s) and at least one
     * is given: they replace the init params, which the clients read on each request, and
     * CHANGE_SDK_SERVER_SUCCESS_FOR_X is sent. Otherwise nothing changes and _FAIL_FOR_X is sent.
     */
    public void changeSDKServerForX(ArrayMap<MTSInitParamKey, String> paramMap) {
        ArrayMap<MTSInitParamKey, String> newUrls = new ArrayMap<>();
        boolean usable = true;
        // Every key is scanned before anything changes, so a single bad URL rejects the whole
        // batch and nothing is applied in part.
        for (MTSInitParamKey key : SERVER_URL_KEYS) {
            String url = paramMap.get(key);
            if (StringU.isNullOrEmpty(url)) {
                continue;
            }
            if (!url.trim().matches("https?://.+")) {
                usable = false;
            }
            // A rejected URL is still put here, but usable being false keeps the map from ever
            // being applied.
            newUrls.put(key, StringU.formatBaseUrl(url.trim()));
        }
        if (!usable || newUrls.isEmpty()) {
            LogU.e("changeSDKServerForX params unusable: " + paramMap);
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_FAIL_FOR_X, CallbackDataCreateU.emptyData());
            return;
        }
        ArrayMap<MTSInitParamKey, String> initParams = InterfaceImpl.getInstance().getmInitParams();
        // The shared map is changed in place; keys not supplied keep their old values.
        initParams.putAll(newUrls);
        // The collect-resource base follows the config base, so a new config URL moves both;
        // without one it stays as it was.
        if (newUrls.containsKey(MTSInitParamKey.SDK_CONFIG_BASE_URL)) {
            initParams.put(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL, newUrls.get(MTSInitParamKey.SDK_CONFIG_BASE_URL));
        }
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.CHANGE_SDK_SERVER_SUCCESS_FOR_X, CallbackDataCreateU.emptyData());
    }

    public void onDestroy(Activity activity) {
        if (initFailBtnDialog != null && initFailBtnDialog.isShowing()) {
            initFailBtnDialog.dismiss();
        }
        if (initFailMsgDialog != null && initFailMsgDialog.isShowing()) {
            initFailMsgDialog.dismiss();
        }
        // Nulling the fields after dismissing drops the references to the Activity the dialogs
        // were built on.
        initFailBtnDialog = null;
        initFailMsgDialog = null;
    }

    /**
     * Third-party login results arrive at the SDK page that started them, not here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogU.d("helper onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
    }

    /**
     * Asks for the permissions not yet granted. With none to ask, PERMISSION_ALL_SUCCESS is sent
     * at once; otherwise the answer comes through onRequestPermissionsResult.
     */
    public void requestPermissions(Activity activity, String[] permissionArr, boolean isNecessary) {
        // Only ungranted permissions are asked for: given [CAMERA, RECORD_AUDIO] with CAMERA
        // granted, the request carries just RECORD_AUDIO.
        List<String> toAsk = new ArrayList<>();
        if (permissionArr != null) {
            for (String permission : permissionArr) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    toAsk.add(permission);
                }
            }
        }
        // A null or empty array ends here as well and reports success.
        if (toAsk.isEmpty()) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_ALL_SUCCESS, CallbackDataCreateU.emptyData());
            return;
        }
        // The full array is stored, granted entries included, so the result lists those as
        // successes.
        requestedPermissions = permissionArr;
        isPermissionNecessary = isNecessary;
        activity.requestPermissions(toAsk.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Sends PERMISSION_ALL_SUCCESS, or PERMISSION_PART_FAIL with PERMISSION_IS_NECESSARY and the
     * granted and refused permissions as JSON-array text. Each requested permission is judged by
     * its state now, so one granted before the request counts as granted.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code are ignored, and the pending list is left untouched.
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        JsonArray successArr = new JsonArray();
        JsonArray failedArr = new JsonArray();
        // permissions and grantResults are not read; the live state decides, which also covers a
        // cancelled dialog that delivers empty arrays.
        for (String permission : requestedPermissions) {
            boolean granted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            (granted ? successArr : failedArr).add(permission);
        }
        // Cleared before the callback, so a later result with this code and no new request finds
        // nothing and reports PERMISSION_ALL_SUCCESS.
        requestedPermissions = new String[]{};
        if (failedArr.size() == 0) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_ALL_SUCCESS, CallbackDataCreateU.emptyData());
            return;
        }
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        // Example: requested [A, B] with only A granted gives "true" or "false", then ["A"] and
        // ["B"] as text.
        data.put(MTSCallbackField.PERMISSION_IS_NECESSARY, String.valueOf(isPermissionNecessary));
        data.put(MTSCallbackField.PERMISSION_SUCCESS_ARR, successArr.toString());
        data.put(MTSCallbackField.PERMISSION_FAILED_ARR, failedArr.toString());
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_PART_FAIL, data);
    }

    /**
     * The game resource list from the remote config when it has entries, else from the server.
     */
    public void getGameResUrls(Activity activity, String curRes) {
        JsonArray gameResJa = ConfigsHelper.getInstance().getGameResJa();
        // An empty config array falls through to the server, just like a missing one.
        if (gameResJa != null && gameResJa.size() > 0) {
            sendResResult(MTSCallBackEventType.GET_GAME_RES_URLS_SUCCESS, MTSCallbackField.GAME_RES_URLS, gameResJa.toString());
            return;
        }
        ApiClientOther.getInstance().getGameResUrls(activity, curRes).subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                // A string payload is passed as is and any other payload as JSON text.
                sendResResult(MTSCallBackEventType.GET_GAME_RES_URLS_SUCCESS, MTSCallbackField.GAME_RES_URLS, jsonText(response.getData()));
            } else {
                sendResResult(MTSCallBackEventType.GET_GAME_RES_URLS_FAIL, null, null);
            }
        }, e -> {
            LogU.e("getGameResUrls error: " + e);
            sendResResult(MTSCallBackEventType.GET_GAME_RES_URLS_FAIL, null, null);
        });
    }

    public void getCollectRes(Activity activity, String resConstList) {
        // Unlike getGameResUrls, nothing is served from config; every call goes to the server.
        ApiClientOther.getInstance().getCollectRes(activity, resConstList).subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                sendResResult(MTSCallBackEventType.GET_COLLECT_RES_SUCCESS, MTSCallbackField.COLLECT_RES, jsonText(response.getData()));
            } else {
                sendResResult(MTSCallBackEventType.GET_COLLECT_RES_FAIL, null, null);
            }
        }, e -> {
            LogU.e("getCollectRes error: " + e);
            sendResResult(MTSCallBackEventType.GET_COLLECT_RES_FAIL, null, null);
        });
    }

    /**
     * The string "abc" gives abc without quotes, the number 5 gives "5", objects and arrays give
     * JSON text, and JsonNull gives "null".
     */
    private static String jsonText(JsonElement element) {
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private void sendResResult(MTSCallBackEventType eventType, MTSCallbackField field, String value) {
        // Failure events pass field as null, so they carry emptyData() unchanged.
        ArrayMap<MTSCallbackField, String> data = CallbackDataCreateU.emptyData();
        if (field != null) {
            data.put(field, value);
        }
        InterfaceImpl.getInstance().getSdkCallback().onBack(eventType, data);
    }
}
