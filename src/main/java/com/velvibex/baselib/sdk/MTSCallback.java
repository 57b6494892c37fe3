package com.velvibex.baselib.sdk;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;

/** The SDK's single output channel to the game. */
public interface MTSCallback {
    void onBack(MTSCallBackEventType eventType, ArrayMap<MTSCallbackField, String> resultArr);
}
