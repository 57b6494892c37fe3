// Stand-in for legacy Google Sign-In (com.google.android.gms:play-services-auth), GoogleSignIn. The sign-in screen's
// answer comes from stubs.StubDevice's Google account: an account whose ID token carries the requested
// server client id, or ApiException 12501 (sign-in cancelled) when the device has none.
// GoogleSignInOptions and GoogleSignInAccount are the real ones from play-services-base; the account
// handed out is a subclass answering the getters the SDK calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

import stubs.StubDevice;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInAccount lastSignedIn;
    static String pendingServerClientId;

    static {
        StubDevice.onReset(() -> signOut());
    }

    private GoogleSignIn() {
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The result of the sign-in screen started with GoogleSignInClient.getSignInIntent(). */
    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = StubDevice.googleAccount();
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled: no Google account on the device")));
        }
        lastSignedIn = new Account(StubDevice.googleId(email), email,
                StubDevice.googleIdToken(email, pendingServerClientId));
        return Tasks.forResult(lastSignedIn);
    }

    static synchronized void signOut() {
        lastSignedIn = null;
    }

    private static final class Account extends GoogleSignInAccount {
        private final String id;
        private final String email;
        private final String idToken;

        Account(String id, String email, String idToken) {
            // The package-private constructor only to make the object; the getters below answer.
            super(0, null, null, null, null, (Uri) null, null, 0L, null, new ArrayList<>(), null, null);
            this.id = id;
            this.email = email;
            this.idToken = idToken;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public String getIdToken() {
            return idToken;
        }

        @Override
        public boolean isExpired() {
            return false;
        }
    }
}
