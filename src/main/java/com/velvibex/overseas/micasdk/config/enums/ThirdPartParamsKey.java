package com.velvibex.overseas.micasdk.config.enums;

/**
 * Keys of third-party settings inside the init param EXTEND_JSON object.
 */
public enum ThirdPartParamsKey {
    GOOGLE_CLIENT_ID("google_client_id");

    private final String key;

    ThirdPartParamsKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
