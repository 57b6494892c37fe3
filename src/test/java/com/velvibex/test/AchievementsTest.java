/*
 * Checks the Play Games sign-in, unlock, increment and load calls. Each goes through the bridge,
 * and the test reads the JSON reply Unity receives on the matching method.
 * StubDevice.setGoogleAccount puts a signed-in account on the stub device; without it the calls
 * fail. The call helper counts earlier replies on the method, so a repeated method waits for the
 * new reply and not an old one.
 */
package com.velvibex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.junit.Test;

import stubs.StubDevice;

public class AchievementsTest extends SdkTestBase {

    /** Makes one Play Games bridge call and returns what Unity heard on this method. */
    private JsonObject call(String method, Runnable call) {
        // Counted before the bridge call. For example, the zero-step increment runs after one
        // increment reply, so it waits for index 1.
        int seen = unity(method).size();
        bridge(call);
        return JsonParser.parseString(awaitUnity(method, seen)).getAsJsonObject();
    }

    @Test
    public void signInUnlockThenLoadListsTheUnlockedAchievement() {
        StubDevice.setGoogleAccount("player@example.com");
        // With an account on the stub device, sign-in reports success true.
        assertTrue(call("OnPlayGamesSignIn", () -> MTSDKHelper.playGamesSignIn(game)).get("success").getAsBoolean());

        JsonObject unlock = call("OnPlayGamesUnlockAchievement", () -> MTSDKHelper.unlockAchievement(game, "ach_first_login"));
        assertTrue(unlock.get("success").getAsBoolean());
        assertEquals("ach_first_login", unlock.get("achievementId").getAsString());

        JsonObject load = call("OnPlayGamesUnlockedAchievements", () -> MTSDKHelper.loadUnlockedAchievements(game));
        assertTrue(load.get("success").getAsBoolean());
        JsonArray list = load.getAsJsonArray("achievements");
        // Exactly one entry, so only the achievement unlocked just before is listed.
        assertEquals(1, list.size());
        assertEquals("ach_first_login", list.get(0).getAsJsonObject().get("achievementId").getAsString());
        assertEquals("First Login", list.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void incrementCountsStepsAndZeroStepsAreRejected() {
        StubDevice.setGoogleAccount("player@example.com");
        JsonObject ok = call("OnPlayGamesIncrementAchievement", () -> MTSDKHelper.incrementAchievement(game, "ach_win_10_battles", 3));
        assertTrue(ok.get("success").getAsBoolean());
        // The reply echoes the requested step count, 3 here.
        assertEquals(3, ok.get("steps").getAsInt());

        JsonObject zero = call("OnPlayGamesIncrementAchievement", () -> MTSDKHelper.incrementAchievement(game, "ach_win_10_battles", 0));
        assertFalse(zero.get("success").getAsBoolean());
        // Zero steps are refused before any unlock work with this fixed message, on the same reply
        // method as a success.
        assertEquals("Steps must be greater than 0", zero.get("message").getAsString());
    }

    @Test
    public void failuresReachUnityAsReadableMessages() {
        // No Google account is set yet, so sign-in fails with a not-authenticated message.
        JsonObject signIn = call("OnPlayGamesSignIn", () -> MTSDKHelper.playGamesSignIn(game));
        assertFalse(signIn.get("success").getAsBoolean());
        assertEquals("Player is not authenticated", signIn.get("message").getAsString());
        // SIGN_IN_REQUIRED has its own fixed text.
        JsonObject unlock = call("OnPlayGamesUnlockAchievement", () -> MTSDKHelper.unlockAchievement(game, "ach_first_login"));
        // Error code 4 maps to this fixed Chinese text.
        assertEquals("需要登录 Google Play 游戏（错误码 4）", unlock.get("message").getAsString());

        // A code without fixed text passes the exception's own message on.
        StubDevice.setGoogleAccount("player@example.com");
        JsonObject unknown = call("OnPlayGamesUnlockAchievement", () -> MTSDKHelper.unlockAchievement(game, "ach_nope"));
        assertFalse(unknown.get("success").getAsBoolean());
        // contains rather than equals because the reply may wrap the exception's text; the actual
        // message is passed as the assertion text so a failure shows it.
        assertTrue(unknown.get("message").getAsString(), unknown.get("message").getAsString().contains("Achievement not found: ach_nope"));
    }
}
