// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login / facebook-core), LoginManager. A login answers on
// the main looper from stubs.StubDevice's Facebook user: onSuccess with a token computed from the user
// (which becomes the current token), or onCancel when the device has none.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;

import stubs.StubDevice;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final String userId = StubDevice.facebookUser();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (userId == null) {
                if (cb != null) {
                    cb.onCancel();
                }
                return;
            }
            AccessToken token = new AccessToken(StubDevice.facebookToken(userId), userId, permissions,
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(token);
            if (cb != null) {
                cb.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
