package com.velvibex.overseas.micasdk.config;

import com.velvibex.overseas.micasdk.R;

/**
 * SDK-wide constants.
 */
public class SDKConfig {

    /**
     * The fragment container inside R.layout.mts_foundation_act. Not a compile-time constant.
     */
    public static final int CONTAINER_ID = R.id.fl_mts_sdk_container;
}
