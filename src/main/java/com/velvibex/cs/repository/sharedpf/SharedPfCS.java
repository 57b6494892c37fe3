/*
 * Keeps the CS token, the game user id and the current problem id in the private preferences file
 * "mts_cs_sp", one key each, behind one lazily created instance. When a key is absent, each getter
 * returns its default: "" for the token and 0 for the ids. Writes use apply(), so they return at
 * once and reach disk later.
 */
package com.velvibex.cs.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * CS session state: the user's token, the game user id and the current problem id.
 */
public class SharedPfCS {

    private static final String FILE_NAME = "mts_cs_sp";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_GAME_UID = "game_uid";
    private static final String KEY_PROBLEM_ID = "problem_id";

    // internal class for singleton
    private static class Singleton
    {
        private static final SharedPfCS INSTANCE = new SharedPfCS();
    }

    public static SharedPfCS getInstance()
    {
        return SharedPfCS.Singleton.INSTANCE;
    }

    /**
     * Looked up from the given context on every call; Android caches the SharedPreferences object
     * for each file name.
     */
    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public long getProblemId(Context context) {
        return sp(context).getLong(KEY_PROBLEM_ID, 0L);
    }

    public void setProblemId(Context context, long problemId) {
        sp(context).edit().putLong(KEY_PROBLEM_ID, problemId).apply();
    }

    public String getToken(Context context) {
        // ApiClient.post sends this value with every request, so with no stored token the requests
        // carry "".
        return sp(context).getString(KEY_TOKEN, "");
    }

    public void setToken(Context context, String token) {
        sp(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public long getGameUId(Context context) {
        return sp(context).getLong(KEY_GAME_UID, 0L);
    }

    public void setGameUId(Context context, long gameUId) {
        sp(context).edit().putLong(KEY_GAME_UID, gameUId).apply();
    }
}
