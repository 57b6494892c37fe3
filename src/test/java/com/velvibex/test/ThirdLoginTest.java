/*
 * Tests Google and Facebook sign-in from the login choices. StubDevice sets the device's account
 * before init, and the Credential Manager answer reads that Google account. Each test checks the
 * OnLogin payload, and some also check that the game Activity is back on top. One test covers the
 * fall-back from V2 to the older V1 sign-in screen when a config switch is on. Another shows the
 * error when EXTEND_JSON has no google_client_id, with no login request sent.
 */
package com.velvibex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.overseas.micasdk.repository.http.ApiKeys;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.junit.Test;

import stubs.StubDevice;

public class ThirdLoginTest extends SdkTestBase {

    @Test
    public void googleLoginWithDeviceAccountGivesOnLoginWithGoogleUser() {
        // Set before init so the credential request finds this account.
        StubDevice.setGoogleAccount("gina@gmail.com");
        initAgreed();

        JsonObject onLogin = loginWith("btn_mts_login_google");

        assertEquals("google", onLogin.get("THIRD_PLATFORM").getAsString());
        assertEquals("gina@gmail.com", onLogin.get("ACCOUNT_NAME").getAsString());
        // After login the SDK's pages must close, leaving the game Activity on top.
        assertTrue(screen.waitUntil(() -> screen.top() == game, TIMEOUT_MS));
    }

    @Test
    public void facebookLoginWithDeviceUserGivesOnLoginWithFacebookUser() {
        StubDevice.setFacebookUser("fb-1001");
        initAgreed();

        JsonObject onLogin = loginWith("btn_mts_login_facebook");

        assertEquals("facebook", onLogin.get("THIRD_PLATFORM").getAsString());
        // A Facebook user carries no address, so EMAIL comes as an empty string.
        assertEquals("", onLogin.get("EMAIL").getAsString());
        assertTrue(screen.waitUntil(() -> screen.top() == game, TIMEOUT_MS));
    }

    @Test
    public void googleV2WithoutCredentialGoesOnToV1WhenConfigSwitchIsOpen() {
        // Setting googleV1LoginSwitch to 1 lets a failed V2 attempt go on to V1. No Google account
        // is set yet, so V2 finds nothing.
        routes.config.addProperty("googleV1LoginSwitch", 1);
        initAgreed();
        bridge(MTSDKHelper::login);
        waitFor("btn_mts_login_google");
        screen.tap("btn_mts_login_google");

        // V2 found no credential. V1's sign-in screen is no Activity the driver can build: there the
        // user adds an account, and the test hands the screen's result back to the page.
        StubDevice.setGoogleAccount("vera@gmail.com");
        // receiveResult looks for an Activity the page started for a result with a matching
        // intent. Until the page starts one, the call throws NullPointerException, so the wait
        // keeps retrying.
        Intent signIn = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        assertTrue("V1 sign-in not started", screen.waitUntil(() -> {
            try {
                // The result carries an empty Intent. The expected account name is the one set on
                // StubDevice just before.
                shadowOf(screen.top()).receiveResult(signIn, Activity.RESULT_OK, new Intent());
                return true;
            } catch (NullPointerException notStarted) {
                return false;
            }
        }, TIMEOUT_MS));

        JsonObject onLogin = JsonParser.parseString(awaitUnity("OnLogin", 0)).getAsJsonObject();
        assertEquals("google", onLogin.get("THIRD_PLATFORM").getAsString());
        assertEquals("vera@gmail.com", onLogin.get("ACCOUNT_NAME").getAsString());
    }

    @Test
    public void googleLoginWithoutClientIdShowsInitExceptionMessage() {
        StubDevice.setGoogleAccount("gina@gmail.com");
        // Overrides the default EXTEND_JSON, removing google_client_id.
        initAgreed("EXTEND_JSON", "{}");
        bridge(MTSDKHelper::login);
        waitFor("btn_mts_login_google");
        screen.tap("btn_mts_login_google");

        waitForText("Initialization error: the login configuration is missing.");
        // The login stops on the device: no THIRD_LOGIN request reaches the server and Unity hears
        // no OnLogin.
        assertFalse(server.requests.contains(ApiKeys.THIRD_LOGIN));
        assertTrue(unity("OnLogin").isEmpty());
    }

    /**
     * Expects the first OnLogin of the test, since seen is 0.
     */
    private JsonObject loginWith(String button) {
        bridge(MTSDKHelper::login);
        waitFor(button);
        screen.tap(button);
        return JsonParser.parseString(awaitUnity("OnLogin", 0)).getAsJsonObject();
    }
}
