package com.velvibex.cs.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.repository.http.ApiClient;
import com.velvibex.cs.repository.http.Response;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.ui.staffservice.StaffServiceAct;

/**
 * Entry point of the customer-service ("self-service CS") module: holds its config and opens the
 * chat screen.
 */
public class CSLib {

    public static final Gson GSON = new Gson();

    // internal class for singleton
    private static class Singleton
    {
        private static final CSLib INSTANCE = new CSLib();
    }

    public static CSLib getInstance()
    {
        return CSLib.Singleton.INSTANCE;
    }

    private boolean isInit = false;
    private String csBaseUrl = "";
    private String ossUrl = "";
    private int channelId;
    private String gameName = "";
    private String languageType = "";
    private OnCSCallback onCSCallback;

    /**
     * The URLs are normalised here to end with "/" (the caller may pass them raw).
     */
    public void init(String csBaseUrl, String accountBaseUrl, String ossUrl, int channelId, String gameName, OnCSCallback onCSCallback) {
        this.csBaseUrl = StringU.formatBaseUrl(csBaseUrl);
        this.ossUrl = StringU.formatBaseUrl(ossUrl);
        this.channelId = channelId;
        this.gameName = gameName;
        this.onCSCallback = onCSCallback;
        this.isInit = true;
        LogU.d("CSLib init, csBaseUrl = " + this.csBaseUrl + " ; ossUrl = " + this.ossUrl);
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Language of the CS screen, applied when it opens. Empty keeps the device language.
     */
    public void setLanguageType(Activity activity, String languageType) {
        this.languageType = languageType == null ? "" : languageType;
    }

    public String getLanguageType() {
        return languageType;
    }

    /**
     * Opens the chat screen for the user of this token. The screen finds or opens the user's
     * current problem on the server.
     */
    public void enter(Activity activity, String userToken) {
        SharedPfCS.getInstance().setToken(activity, userToken);
        activity.startActivity(new Intent(activity, StaffServiceAct.class));
    }

    /**
     * Asks the server whether staff replied; the answer goes to OnCSCallback.onHaveNewMsg
     * (false also when the request fails).
     */
    public void queryUnreadMsg(Activity activity, String userToken) {
        SharedPfCS.getInstance().setToken(activity, userToken);
        ApiClient.getInstance().queryUnreadMsg(activity, new OnResponse.OnResponseString(activity) {
            @Override
            public void onFailure(int code, String errorMessage) {
                LogU.e("queryUnreadMsg request fail, code = " + code + " ; msg = " + errorMessage);
                notifyHaveNewMsg(false);
            }

            @Override
            public void onResponse(String rs) {
                boolean isHaveNewMsg = false;
                try {
                    Response<JsonElement> response = GSON.fromJson(rs, new TypeToken<Response<JsonElement>>() {}.getType());
                    isHaveNewMsg = response != null && response.isSuccess() && response.getData() != null
                            && response.getData().isJsonPrimitive() && response.getData().getAsBoolean();
                } catch (Exception e) {
                    LogU.e("queryUnreadMsg json analysis error");
                }
                notifyHaveNewMsg(isHaveNewMsg);
            }
        });
    }

    private void notifyHaveNewMsg(boolean isHaveNewMsg) {
        if (onCSCallback != null) {
            onCSCallback.onHaveNewMsg(isHaveNewMsg);
        }
    }

    /**
     * The game user id the server gave when the chat screen opened the user's problem.
     */
    public long getGameUId(Activity activity) {
        return SharedPfCS.getInstance().getGameUId(activity);
    }

    /**
     * Switches the CS and OSS URLs to the ones given (others are kept).
     */
    public void changeSDKServerForX(ArrayMap<MTSInitParamKey, String> initParam) {
        if (StringU.isNotNullOrEmpty(initParam.get(MTSInitParamKey.SDK_CS_BASE_URL))) {
            csBaseUrl = StringU.formatBaseUrl(initParam.get(MTSInitParamKey.SDK_CS_BASE_URL));
        }
        if (StringU.isNotNullOrEmpty(initParam.get(MTSInitParamKey.SDK_CS_OSS_URL))) {
            ossUrl = StringU.formatBaseUrl(initParam.get(MTSInitParamKey.SDK_CS_OSS_URL));
        }
        LogU.d("CSLib changeSDKServerForX, csBaseUrl = " + csBaseUrl + " ; ossUrl = " + ossUrl);
    }

    public String getCsBaseUrl() {
        return csBaseUrl;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getGameName() {
        return gameName;
    }
}
