/*
 * Keeps the logged-in user as JSON, and its token under a second key, in one private preferences
 * file behind a lazy singleton. saveUser writes both keys in one edit and clearUser removes both,
 * so the two keys change together; getUser parses anew on every call.
 */
package com.velvibex.overseas.micasdk.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.repository.bean.User;

/**
 * The logged-in user and its token, kept in shared preferences (read each time, nothing cached),
 * and the in-memory login state.
 */
public class UserHelper {

    private static class SingleHolder {
        private static final UserHelper INSTANCE = new UserHelper();
    }

    public static UserHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private UserHelper() {
    }

    private static final String SP_NAME = "mts_sp_user";
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";

    /**
     * Memory only: false on each process start, and reset by clearUser.
     */
    private boolean isOnLoginState = false;

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** Null when no user is stored. */
    public User getUser(Context context) {
        String json = sp(context).getString(KEY_USER, "");
        if (StringU.isNullOrEmpty(json)) {
            return null;
        }
        // Parsed with the shared ConfigsHelper.gson; each call builds a new User, so changes to it
        // persist only through saveUser.
        return ConfigsHelper.gson.fromJson(json, User.class);
    }

    /** "" when no token is stored. */
    public String getToken(Context context) {
        return sp(context).getString(KEY_TOKEN, "");
    }

    /** "" when no user is stored. */
    public String getUserOpenId(Context context) {
        User user = getUser(context);
        return user == null || user.getOpenId() == null ? "" : user.getOpenId();
    }

    public void saveUser(Context context, User user) {
        // Passing null acts like a logout: both keys go and the login flag resets.
        if (user == null) {
            clearUser(context);
            return;
        }
        // A null token is stored as "", so getToken never sees a stored null.
        sp(context).edit().putString(KEY_USER, ConfigsHelper.gson.toJson(user))
                .putString(KEY_TOKEN, user.getToken() == null ? "" : user.getToken()).apply();
    }

    public void clearUser(Context context) {
        sp(context).edit().remove(KEY_USER).remove(KEY_TOKEN).apply();
        isOnLoginState = false;
    }

    public void setIsOnLoginState(boolean isOnLoginState) {
        this.isOnLoginState = isOnLoginState;
    }
}
