package com.velvibex.baselib.sdk.constant;

/** Keys of the init params; Gson reads them from the game's JSON by constant name. */
public enum MTSInitParamKey {
    GAME_NAME, GAME_CHANNEL_ID,
    SDK_ACCOUNT_BASE_URL, SDK_OTHER_BASE_URL, SDK_PAY_BASE_URL, SDK_CONFIG_BASE_URL,
    SDK_COLLECT_RES_CONST_BASE_URL, SDK_CS_BASE_URL, SDK_CS_OSS_URL, SDK_STATIC_BASE_URL,
    LANGUAGE_TYPE,
    /** a JSON object string of extra (third-party) params */
    EXTEND_JSON
}
