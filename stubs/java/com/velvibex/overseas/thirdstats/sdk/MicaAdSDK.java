// Stand-in for the ad-stats SDK entry com.velvibex.overseas.thirdstats.sdk.MicaAdSDK: logs each event
// with its params (android.util.Log and one System.out line) instead of sending it to a stats vendor.
package com.velvibex.overseas.thirdstats.sdk;

import android.app.Activity;
import android.util.ArrayMap;
import android.util.Log;

public class MicaAdSDK {
    private static class SingleHolder {
        private static final MicaAdSDK INSTANCE = new MicaAdSDK();
    }

    public static MicaAdSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    private MicaAdSDK() {
    }

    public void statsEventPreSet(Activity activity, String eventPreSetKey, ArrayMap<String, String> params) {
        log("MicaAdSDK statsEventPreSet " + eventPreSetKey + " " + params);
    }

    public void statsEventCustomSet(Activity activity, ArrayMap<String, String> eventCustomKey, ArrayMap<String, String> params) {
        log("MicaAdSDK statsEventCustomSet " + eventCustomKey + " " + params);
    }

    private static void log(String line) {
        Log.i("MicaAdSDK", line);
        System.out.println(line);
    }
}
