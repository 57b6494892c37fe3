/*
 * Saves the account base URL in the private preferences file "mts_base_sp" through one shared,
 * lazily created instance; this class only writes the value.
 */
package com.velvibex.baselib.share;

import android.content.Context;

/** Base shared preferences of the SDK. */
public class SharedPfBase {

    private static final String SP_NAME = "mts_base_sp";
    private static final String KEY_ACCOUNT_BASE_URL = "account_base_url";

    // internal class for singleton
    private static class Singleton {
        /**
         * The holder class loads on the first getInstance call, so the JVM creates the instance
         * once, without locks.
         */
        private static final SharedPfBase INSTANCE = new SharedPfBase();
    }

    public static SharedPfBase getInstance() {
        return Singleton.INSTANCE;
    }

    public void setAccountBaseUrl(Context context, String accountBaseUrl) {
        // apply() updates memory at once and writes to disk in the background, so it returns
        // without waiting.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCOUNT_BASE_URL, accountBaseUrl).apply();
    }
}
