// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login / facebook-core), LoginResult.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
