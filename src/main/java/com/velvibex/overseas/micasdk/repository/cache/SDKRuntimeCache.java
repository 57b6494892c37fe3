/*
 * Holds the device id in a static field for the process lifetime; null input is stored as an empty
 * string.
 */
package com.velvibex.overseas.micasdk.repository.cache;

/**
 * Values known only while the process runs.
 */
public class SDKRuntimeCache {
    private static String deviceId = "";

    public static void setDeviceIdAfterInitSucc(String deviceId) {
        SDKRuntimeCache.deviceId = deviceId == null ? "" : deviceId;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
