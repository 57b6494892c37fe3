// Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2), PlayGames: sign-in and
// achievements clients returning real Tasks. The player is signed in when stubs.StubDevice has a Google
// account; otherwise calls fail with ApiException(SIGN_IN_REQUIRED). Achievements are defined in
// /achievements.json (id, name, totalSteps; 0 = not incremental); unlock and increment change their state.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.StubDevice;

public final class PlayGames {
    /** GamesClientStatusCodes */
    private static final int ACHIEVEMENT_UNLOCK_FAILURE = 3000;
    private static final int ACHIEVEMENT_UNKNOWN = 3001;
    private static final int ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    /** id -> {name, totalSteps} */
    private static final Map<String, JsonObject> DEFINITIONS = new LinkedHashMap<>();
    /** id -> current steps; an entry at totalSteps (or 1 for a plain achievement) is unlocked. */
    private static final Map<String, Integer> STEPS = new HashMap<>();

    static {
        try (Reader r = new InputStreamReader(PlayGames.class.getResourceAsStream("/achievements.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonArray()) {
                DEFINITIONS.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in needs /achievements.json on the class path", e);
        }
        StubDevice.onReset(() -> {
            synchronized (STEPS) {
                STEPS.clear();
            }
        });
    }

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(signedIn()));
            }

            // Only reports whether the device has an account and shows no screen, unlike the
            // library, which may prompt the player.
            @Override
            public Task<AuthenticationResult> signIn() {
                return Tasks.forResult(new AuthenticationResult(signedIn()));
            }
        };
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient() {
            @Override
            public Task<Void> unlockImmediate(String id) {
                Exception e = check(id);
                if (e == null && total(id) > 0) {
                    e = apiException(ACHIEVEMENT_UNLOCK_FAILURE, "Incremental achievement cannot be unlocked directly: " + id);
                }
                if (e != null) {
                    return Tasks.forException(e);
                }
                synchronized (STEPS) {
                    STEPS.put(id, 1);
                }
                return Tasks.forResult(null);
            }

            @Override
            public Task<Boolean> incrementImmediate(String id, int numSteps) {
                if (numSteps <= 0) {
                    return Tasks.forException(new IllegalArgumentException("Steps must be greater than 0"));
                }
                Exception e = check(id);
                if (e == null && total(id) == 0) {
                    e = apiException(ACHIEVEMENT_NOT_INCREMENTAL, "Achievement is not incremental: " + id);
                }
                if (e != null) {
                    return Tasks.forException(e);
                }
                synchronized (STEPS) {
                    int steps = (int) Math.min(total(id), (long) steps(id) + numSteps);
                    STEPS.put(id, steps);
                    return Tasks.forResult(steps >= total(id));
                }
            }

            // forceReload is ignored, since nothing is cached here; the library uses it to bypass
            // cached data.
            @Override
            public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
                if (!signedIn()) {
                    return Tasks.forException(signInRequired());
                }
                List<Achievement> list = new ArrayList<>();
                for (Map.Entry<String, JsonObject> d : DEFINITIONS.entrySet()) {
                    String id = d.getKey();
                    // Each achievement comes back unlocked or revealed here; the library can also
                    // report STATE_HIDDEN.
                    boolean unlocked = steps(id) >= Math.max(1, total(id));
                    list.add(new Entry(id, d.getValue().get("name").getAsString(),
                            unlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
                }
                return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(list)));
            }

            @Override
            public Task<Intent> getAchievementsIntent() {
                if (!signedIn()) {
                    return Tasks.forException(signInRequired());
                }
                return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
            }
        };
    }

    private static boolean signedIn() {
        return StubDevice.googleAccount() != null;
    }

    private static Exception check(String id) {
        if (!signedIn()) {
            return signInRequired();
        }
        return DEFINITIONS.containsKey(id) ? null : apiException(ACHIEVEMENT_UNKNOWN, "Achievement not found: " + id);
    }

    private static int total(String id) {
        return DEFINITIONS.get(id).get("totalSteps").getAsInt();
    }

    private static int steps(String id) {
        synchronized (STEPS) {
            Integer steps = STEPS.get(id);
            return steps == null ? 0 : steps;
        }
    }

    private static ApiException signInRequired() {
        return apiException(CommonStatusCodes.SIGN_IN_REQUIRED, "Player is not signed in to Play Games");
    }

    private static ApiException apiException(int code, String message) {
        return new ApiException(new Status(code, message));
    }

    private static final class Entry implements Achievement {
        private final String id;
        private final String name;
        private final int state;

        Entry(String id, String name, int state) {
            this.id = id;
            this.name = name;
            this.state = state;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getState() {
            return state;
        }

        /**
         * Returns the same object, where the library's freeze makes an immutable copy that
         * outlives its buffer.
         */
        @Override
        public Achievement freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }
}
