// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login / facebook-core), AccessToken. The constructor is
// shorter than the SDK's; the current token is kept in memory only.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import stubs.StubDevice;

public final class AccessToken {
    private static AccessToken current;

    static {
        StubDevice.onReset(() -> setCurrentAccessToken(null));
    }

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // Nothing is broadcast here, while the SDK also notifies AccessTokenTracker instances of
        // the change.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
