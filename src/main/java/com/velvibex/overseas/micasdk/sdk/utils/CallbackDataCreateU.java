/*
 * Static helpers that each build a new ArrayMap keyed by MTSCallbackField: device and language, a
 * user's account fields, a pay order id, or an empty map. The login pages pass userData's map
 * straight to the SDK callback with LOGIN_SUCCESS.
 */
package com.velvibex.overseas.micasdk.sdk.utils;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.overseas.micasdk.repository.bean.User;

/**
 * Builds the data map of MTSCallback.onBack. Null texts become "".
 */
public class CallbackDataCreateU {

    public static ArrayMap<MTSCallbackField, String> initData(String deviceId, String languageCode) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        data.put(MTSCallbackField.DEVICE_ID, nonNull(deviceId));
        data.put(MTSCallbackField.LANGUAGE_CODE, nonNull(languageCode));
        return data;
    }

    public static ArrayMap<MTSCallbackField, String> userData(User user) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        // A null user gives an empty map rather than one full of blanks, so a receiver can tell
        // "no user" apart from a user whose fields are empty.
        if (user == null) {
            return data;
        }
        data.put(MTSCallbackField.OPEN_ID, nonNull(user.getOpenId()));
        data.put(MTSCallbackField.TOKEN, nonNull(user.getToken()));
        // The game user id and the guest flag are turned into text with String.valueOf instead of
        // nonNull, so a guest, for example, gives "true".
        data.put(MTSCallbackField.GAME_USER_ID, String.valueOf(user.getGameUserId()));
        data.put(MTSCallbackField.ACCOUNT_NAME, nonNull(user.getAccountName()));
        data.put(MTSCallbackField.EMAIL, nonNull(user.getEmail()));
        data.put(MTSCallbackField.IS_GUEST, String.valueOf(user.isGuest()));
        data.put(MTSCallbackField.THIRD_PLATFORM, nonNull(user.getThirdPlatform()));
        return data;
    }

    public static ArrayMap<MTSCallbackField, String> payOrderIdData(String orderId) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        data.put(MTSCallbackField.PAY_ORDER_ID, nonNull(orderId));
        return data;
    }

    public static ArrayMap<MTSCallbackField, String> emptyData() {
        return new ArrayMap<>();
    }

    /**
     * Used for every String field, so no value put in these maps by nonNull is null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
