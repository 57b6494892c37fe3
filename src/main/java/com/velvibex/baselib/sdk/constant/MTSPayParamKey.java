package com.velvibex.baselib.sdk.constant;

/** Keys of the pay params; Gson reads them from the game's JSON by constant name. */
public enum MTSPayParamKey {
    PRODUCT_ID, SERVER_ID
}
