/*
 * Checks logout, account switching and the exit dialog through MTSDKHelper bridge calls. Each test
 * watches the messages Unity receives and what the screen shows. awaitUnity's second argument is
 * the index of the message to wait for on that method, counting the earlier ones. A test that logs
 * in first therefore waits for OnLogin at index 1.
 */
package com.velvibex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.junit.Test;

public class AccountExitTest extends SdkTestBase {

    @Test
    public void logoutGivesOnLogoutAndNextLoginShowsTheChoices() {
        initAgreed();
        guestLogin();

        bridge(MTSDKHelper::logout);
        // OnLogout carries an empty payload.
        assertEquals("", awaitUnity("OnLogout", 0));

        bridge(MTSDKHelper::login);
        waitFor("btn_mts_login_guest");
        // After logout, login shows the choice page without the auto-login switch, so the previous
        // guest is not logged back in.
        assertFalse(shows("btn_mts_auto_login_switch"));
    }

    @Test
    public void accountSwitchLogsOutThenANewLoginGivesTheNewAccount() {
        // The account is registered on the stub server before init so the email login later in
        // this test can succeed.
        addAccount("ann@example.com");
        initAgreed();
        String guestOpenId = guestLogin().get("OPEN_ID").getAsString();

        bridge(MTSDKHelper::accountSwitch);
        assertEquals("", awaitUnity("OnLogout", 0));
        waitFor("btn_mts_login_email");
        screen.tap("btn_mts_login_email");
        waitFor("btn_mts_login");
        screen.type("et_mts_email", "ann@example.com");
        screen.type("et_mts_psw", "secret12");
        screen.tap("btn_mts_login");

        // Index 1 because the guest login already produced OnLogin 0.
        JsonObject onLogin = JsonParser.parseString(awaitUnity("OnLogin", 1)).getAsJsonObject();
        assertEquals("ann@example.com", onLogin.get("EMAIL").getAsString());
        // A different OPEN_ID proves the switch really changed the account rather than restoring
        // the guest.
        assertNotEquals(guestOpenId, onLogin.get("OPEN_ID").getAsString());
    }

    @Test
    public void exitDialogCancelKeepsTheGameAndConfirmFinishesIt() {
        initAgreed();

        bridge(MTSDKHelper::exitGame);
        for (int text : new int[]{R.string.mts_notify_text_attention, R.string.mts_exist_game_notice, R.string.mts_make_sure_text, R.string.mts_cancel_text}) {
            assertTrue(screenHas(game.getString(text)));
        }
        // button2 is the dialog's negative (cancel) button and button1 its positive one, following
        // Android's AlertDialog ids.
        screen.tap("button2");
        assertNull(screen.topDialog());
        // Cancelling closes only the dialog; the game activity keeps running.
        assertFalse(game.isFinishing());

        bridge(MTSDKHelper::exitGame);
        screen.tap("button1");
        assertTrue(game.isFinishing());
    }
}
