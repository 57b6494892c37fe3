package com.velvibex.baselib.sdk.constant;

/** Keys of callback data. Gson writes them by name (no toString override). */
public enum MTSCallbackField {
    COLLECT_RES, GAME_RES_URLS,
    PERMISSION_IS_NECESSARY, PERMISSION_SUCCESS_ARR, PERMISSION_FAILED_ARR,
    DEVICE_ID, LANGUAGE_CODE,
    OPEN_ID, TOKEN, GAME_USER_ID, ACCOUNT_NAME, EMAIL, IS_GUEST, THIRD_PLATFORM,
    PAY_ORDER_ID
}
