/*
 * Serializable account data filled from the server's JSON: getters expose the session token, ids,
 * e-mail and flags, and isThirdAndNotBind combines thirdPlatform and email to tell a third-party
 * login that still lacks an e-mail.
 */
package com.velvibex.overseas.micasdk.repository.bean;

import com.velvibex.baselib.utils.StringU;

import java.io.Serializable;

/**
 * The logged-in account as the server sends it (Gson field names are the server's).
 */
public class User implements Serializable {

    /**
     * Lower-case platform names returned by getName; thirdPlatform is a plain string, so nothing
     * here ties it to these values.
     */
    public enum ThirdPlatformEnum {
        Twitter("twitter"), FACEBOOK("facebook"), GOOGLE("google");

        private final String name;

        ThirdPlatformEnum(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private String token;
    private String openId;
    private long gameUserId;
    private String accountName;
    private String email;
    private boolean guest;
    private String thirdPlatform;

    public String getToken() {
        return token;
    }

    public String getOpenId() {
        return openId;
    }

    public long getGameUserId() {
        return gameUserId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isGuest() {
        return guest;
    }

    public String getThirdPlatform() {
        return thirdPlatform;
    }

    /** A third-party account with no e-mail bound yet. */
    public boolean isThirdAndNotBind() {
        // A null or empty thirdPlatform makes this false whatever the email holds.
        return StringU.isNotNullOrEmpty(thirdPlatform) && StringU.isNullOrEmpty(email);
    }
}
