/*
 * Checks the login flows: guest login, language change, email login checks, token auto-login and
 * the announcement page. routes holds the stub server's account state, such as guests by device id
 * and registered users. server.requests lists the API keys the SDK called, so tests can check that
 * a request was or was not sent.
 */
package com.velvibex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.overseas.micasdk.repository.http.ApiKeys;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class LoginTest extends SdkTestBase {

    @Test
    public void guestLoginGivesOnLoginWithThisDevicesGuest() {
        String deviceId = initAgreed().get("DEVICE_ID").getAsString();

        JsonObject onLogin = guestLogin();

        assertEquals("true", onLogin.get("IS_GUEST").getAsString());
        // The guest's OPEN_ID is the one the stub server assigned to this device id.
        assertEquals(routes.guests.get(deviceId), onLogin.get("OPEN_ID").getAsString());
        assertFalse(onLogin.get("TOKEN").getAsString().isEmpty());
        assertTrue(screen.waitUntil(() -> screen.top() == game, TIMEOUT_MS));
    }

    @Test
    public void changeSDKLanguageJaShowsLoginChoicesInJapanese() {
        initAgreed();
        bridge(() -> MTSDKHelper.changeSDKLanguage("ja"));

        bridge(MTSDKHelper::login);
        waitForText("btn_mts_login_guest: ゲストでプレイ");
    }

    @Test
    public void emailLoginSendsNothingForAnEmptyFieldShowsServerRefusalAndLogsInRegisteredAccount() {
        addAccount("ann@example.com");
        initAgreed();
        bridge(MTSDKHelper::login);
        waitFor("btn_mts_login_email");
        screen.tap("btn_mts_login_email");
        waitFor("btn_mts_login");

        screen.type("et_mts_email", "ann@example.com");
        screen.tap("btn_mts_login");
        waitForText("Please enter your email and password.");
        // With only the email filled in, the SDK refuses locally and no EMAIL_LOGIN request
        // reaches the server.
        assertFalse(server.requests.contains(ApiKeys.EMAIL_LOGIN));

        screen.back();
        // Moves the clock 600 ms past the previous tap before the login button is tapped again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        screen.type("et_mts_psw", "wrong123");
        screen.tap("btn_mts_login");
        waitForText("Wrong e-mail or password.");
        // A server refusal sends no OnLogin.
        assertTrue(unity("OnLogin").isEmpty());

        screen.back();
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        screen.type("et_mts_psw", "secret12");
        screen.tap("btn_mts_login");
        JsonObject onLogin = JsonParser.parseString(awaitUnity("OnLogin", 0)).getAsJsonObject();
        assertEquals("ann@example.com", onLogin.get("EMAIL").getAsString());
        assertEquals("false", onLogin.get("IS_GUEST").getAsString());
    }

    @Test
    public void autoLoginUsesStoredTokenAndARejectedTokenLeadsToLoginChoices() {
        initAgreed();
        JsonObject guest = guestLogin();

        bridge(MTSDKHelper::login);
        // Index 1: the second login reuses the stored token through TOKEN_LOGIN and gives back the
        // same OPEN_ID.
        JsonObject again = JsonParser.parseString(awaitUnity("OnLogin", 1)).getAsJsonObject();
        assertTrue(server.requests.contains(ApiKeys.TOKEN_LOGIN));
        assertEquals(guest.get("OPEN_ID").getAsString(), again.get("OPEN_ID").getAsString());

        // With the token gone from the server, the token login fails, the choice page shows and no
        // third OnLogin is sent.
        server.usersByToken.remove(again.get("TOKEN").getAsString());
        bridge(MTSDKHelper::login);
        waitFor("btn_mts_login_guest");
        assertEquals(2, unity("OnLogin").size());
    }

    @Test
    public void announceShowsWhenNewSkipsWhenReadTodayAndShowsWhenReadOnAnEarlierDay() {
        // An announce entry in the config makes login show the announcement before the choices.
        routes.config.addProperty("announce", "<p>Event #3: maintenance at 03:00 UTC.</p>");
        initAgreed();
        bridge(MTSDKHelper::login);
        waitFor("btn_mts_announce_make_sure");
        assertTrue(screenHas("web Event #3: maintenance at 03:00 UTC."));
        // Ticking "no notice today" before confirming stores the read time that suppresses the
        // page for the rest of the day.
        screen.tap("ll_mts_to_click_today_no_notice");
        screen.tap("btn_mts_announce_make_sure");
        waitFor("btn_mts_login_guest");
        closeSdkPage();

        bridge(MTSDKHelper::login);
        waitFor("btn_mts_login_guest");
        assertFalse(shows("btn_mts_announce_make_sure"));
        closeSdkPage();

        // The SDK reads the wall clock, which a test cannot move: the read time goes a day back.
        SharedPreferences sp = game.getSharedPreferences("mts_sp_config", Context.MODE_PRIVATE);
        // Moving the stored read time back by one day makes it count as read on an earlier day.
        sp.edit().putLong("announce_read_time", sp.getLong("announce_read_time", 0) - Duration.ofDays(1).toMillis()).commit();
        bridge(MTSDKHelper::login);
        waitFor("btn_mts_announce_make_sure");
    }

    /**
     * Back leaves the SDK page; the wait confirms the game is on top again.
     */
    private void closeSdkPage() {
        screen.back();
        assertTrue(screen.waitUntil(() -> screen.top() == game, TIMEOUT_MS));
    }
}
