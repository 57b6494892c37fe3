/*
 * Checks SDK init: the privacy page, the OnInit payload, bad parameters, refusing the agreement, a
 * repeated init, the privacy page for channel 3 and switching servers. initAgreed runs init,
 * accepts the privacy page and returns the OnInit JSON. params(...) builds init parameters with
 * the given overrides. configFetches counts the GET_CONFIGS requests the stub server recorded, so
 * a test can tell when a fetch has happened.
 */
package com.velvibex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.http.ApiKeys;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolAct;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.stubserver.MicaRoutes;
import com.velvibex.stubserver.StubServer;

import org.junit.Test;

import java.util.Collections;

public class InitTest extends SdkTestBase {

    @Test
    public void initShowsPrivacyThenOnInitCarriesDeviceIdAndLanguage() {
        JsonObject onInit = initAgreed();

        assertFalse(onInit.get("DEVICE_ID").getAsString().isEmpty());
        assertEquals("en", onInit.get("LANGUAGE_CODE").getAsString());
        assertTrue(game == screen.top());
    }

    @Test
    public void emptyGameNameOrNonNumericChannelShowsInitFailAndOnInitEmptyOnce() {
        for (String[] bad : new String[][]{{"GAME_NAME", ""}, {"GAME_CHANNEL_ID", "abc"}}) {
            // Counted per case, so each bad init waits for its own OnInit.
            int seen = unity("OnInit").size();
            bridge(() -> MTSDKHelper.init(game, params(bad)));

            // bad[0] names the failing case in the assertion message; a bad init answers with an
            // empty payload.
            assertEquals(bad[0], "", awaitUnity("OnInit", seen));
            waitForText(game.getString(R.string.mts_sdk_init_fail));
            screen.waitMs(100);
            // The short wait and then the count prove OnInit arrived exactly once for this bad
            // init.
            assertEquals(bad[0], seen + 1, unity("OnInit").size());
            assertSame(game, screen.top());
            // Back dismisses the failure message before the next case.
            screen.back();
        }
    }

    @Test
    public void refuseAsksToExitAndCancelReturnsToThePage() {
        bridge(() -> MTSDKHelper.init(game, params()));
        waitFor("btn_mts_user_privacy_refuse");
        screen.tap("btn_mts_user_privacy_refuse");

        assertTrue(screenHas(game.getString(R.string.mts_user_privacy_dialog_msg_ver2)));
        // The left button is the exit choice; the right one returns to the page.
        assertTrue(screenHas("btn_mts_dialog_left: " + game.getString(R.string.mts_user_privacy_dialog_exit_ver2)));
        screen.tap("btn_mts_dialog_right");

        assertNull(screen.topDialog());
        assertTrue(shows("btn_mts_user_privacy_accept"));
        // Refusing and then cancelling sends no OnInit at all.
        assertTrue(unity("OnInit").isEmpty());
    }

    @Test
    public void secondInitOnceAgreedShowsNoPage() {
        initAgreed();
        int fetched = configFetches();
        bridge(() -> MTSDKHelper.init(game, params()));

        // The second fetch is the real init, which starts only once the agreement is found.
        assertTrue(screen.waitUntil(() -> configFetches() == fetched + 2, TIMEOUT_MS));
        assertSame(game, screen.top());
    }

    @Test
    public void channel3ShowsVersion1Page() {
        bridge(() -> MTSDKHelper.init(game, params("GAME_CHANNEL_ID", "3")));
        waitFor("btn_mts_user_privacy_accept");

        // Exact class equality: channel 3 opens UserPrivacyProtocolAct itself, not another page.
        assertEquals(UserPrivacyProtocolAct.class, screen.top().getClass());
        screen.tap("btn_mts_user_privacy_accept");
        assertFalse(awaitUnity("OnInit", 0).isEmpty());
    }

    @Test
    public void serverSwitchMovesLaterRequestsAndRefusesUnusableUrls() {
        initAgreed();
        StubServer other = StubServer.start();
        try {
            // A URL with an ftp scheme is refused with "0"; a full set of http URLs is then
            // accepted with "1".
            bridge(() -> MTSDKHelper.changeSDKServerForX("{\"SDK_ACCOUNT_BASE_URL\":\"ftp://nowhere\"}"));
            assertEquals("0", awaitUnity("OnChangeSDKServerForX", 0));

            String url = other.baseUrl();
            bridge(() -> MTSDKHelper.changeSDKServerForX("{\"SDK_ACCOUNT_BASE_URL\":\"" + url + "\",\"SDK_OTHER_BASE_URL\":\"" + url
                    + "\",\"SDK_PAY_BASE_URL\":\"" + url + "\",\"SDK_CONFIG_BASE_URL\":\"" + url + "\"}"));
            assertEquals("1", awaitUnity("OnChangeSDKServerForX", 1));

            String openId = guestLogin().get("OPEN_ID").getAsString();
            assertTrue(MicaRoutes.of(other).users.containsKey(openId));
            // After the switch the guest is created on the other server, and the original server
            // has no users.
            assertTrue(routes.users.isEmpty());
        } finally {
            // Stopped in finally so a failed assertion does not leave the second server running.
            other.stop();
        }
    }

    private int configFetches() {
        return Collections.frequency(server.requests, ApiKeys.GET_CONFIGS);
    }
}
