/*
 * Tests the e-mail account pages. It covers registering and the verify page, forgotten and changed
 * passwords, the image check a repeated request gets, and the birthday check that a config switch
 * turns on. Each test taps and types through ScreenDriver by view id. It then checks the mails and
 * accounts the route records and the payloads Unity receives. The private helpers at the end open
 * a page from the login choices, fill the account form and build the expected mail-sent text.
 */
package com.velvibex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.http.ApiKeys;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class RegisterTest extends SdkTestBase {

    /**
     * This address gets an account from addAccount (password "secret12") before the tests that log
     * in with it.
     */
    private static final String ANN = "ann@example.com";

    @Test
    public void registerOpensVerifyPageWithMaskedAddressAndIVerifiedGivesOnLogin() {
        initAgreed();
        openFromLoginChoices("btn_mts_login_register");
        submit("new@example.com", "secret12");

        waitFor("btn_mts_verify_email_if_active");
        // The expected mask keeps the first two characters of the local part: "new" gives "ne***",
        // just as "ann" gives "an***" in pswMailSent.
        assertEquals("ne***@example.com", text("tv_mts_email_address"));
        // Stripping every non-digit leaves only the seconds, so a label holding 298 gives 298. The
        // range 291 to 300 allows for time already spent.
        int countdown = Integer.parseInt(text("btn_mts_send_email_again").replaceAll("\\D", ""));
        assertTrue("5-minute resend countdown: " + countdown, countdown > 290 && countdown <= 300);
        // A window that covers the page in part pauses and resumes it: the countdown runs on to its end.
        screen.cover();
        // Runs the main looper five minutes on, so every countdown tick posted in that time runs
        // and the button ends on the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(game.getString(R.string.mts_resent_email), text("btn_mts_send_email_again"));
        // The first mail recorded for the new address must be the registration mail.
        assertEquals("register", routes.mailsTo("new@example.com").get(0).kind);

        screen.tap("btn_mts_verify_email_if_active");
        JsonObject onLogin = JsonParser.parseString(awaitUnity("OnLogin", 0)).getAsJsonObject();
        assertEquals("new@example.com", onLogin.get("EMAIL").getAsString());
        // Payload flags are the strings "true" and "false", not JSON booleans.
        assertEquals("false", onLogin.get("IS_GUEST").getAsString());
    }

    @Test
    public void forgetAndChangePasswordSendMailsThatApplyTheNewPassword() {
        addAccount(ANN);
        initAgreed();
        openFromLoginChoices("btn_mts_login_email");
        forget("newpass1");
        waitForText(pswMailSent());
        // The route stores the password as MD5U.encrypt of the plain text, the same form
        // addAccount uses. The forget mail has therefore already applied the new password.
        assertEquals(MD5U.encrypt("newpass1"), routes.accounts.get(ANN).psw);

        // Back returns to the login form, where the new password must log in.
        screen.back();
        screen.type("et_mts_email", ANN);
        screen.type("et_mts_psw", "newpass1");
        screen.tap("btn_mts_login");
        awaitUnity("OnLogin", 0);

        // Clearing the mails makes the first mail to ANN below the change-password mail, not the
        // earlier forget mail.
        routes.mails.clear();
        bridge(MTSDKHelper::userCenter);
        waitFor("btn_mts_account_operate");
        screen.tap("btn_mts_account_operate");
        waitFor("btn_mts_submit");
        // The change-password form comes with the logged-in address filled, so submit(null, ...)
        // leaves that field as it is.
        assertEquals(ANN, text("et_mts_email"));
        submit(null, "newpass2");
        waitForText(pswMailSent());
        assertEquals("reset", routes.mailsTo(ANN).get(0).kind);
        assertEquals(MD5U.encrypt("newpass2"), routes.accounts.get(ANN).psw);
    }

    @Test
    public void imageCheckRejectsAWrongAnswerWithANewCheckAndPassesTheServersAnswer() {
        addAccount(ANN);
        initAgreed();
        openFromLoginChoices("btn_mts_login_email");
        forget("newpass1");
        waitForText(pswMailSent());
        screen.back();
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // A second forget request for the same address, after the clock moves on, gets an image
        // check instead of a mail.
        forget("newpass1");
        waitFor("et_mts_img_code");
        int answer = routes.imgAnswer(ANN);

        // One more than the route's answer is always wrong.
        screen.type("et_mts_img_code", String.valueOf(answer + 1));
        screen.tap("btn_mts_dialog_ok");
        waitForText(game.getString(R.string.mts_img_verify_wrong));
        // After the wrong answer the route still holds a check, and no second mail has gone out.
        assertNotNull(routes.imgAnswer(ANN));
        assertEquals(1, routes.mailsTo(ANN).size());

        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // The answer is read again because the wrong try brought a new check.
        screen.type("et_mts_img_code", String.valueOf(routes.imgAnswer(ANN)));
        screen.tap("btn_mts_dialog_ok");
        waitForText(pswMailSent());
        assertEquals(2, routes.mailsTo(ANN).size());
        assertFalse(shows("et_mts_img_code"));
    }

    @Test
    public void birthdayOutsideTheRulesKeepsTheDialogOpenAndAValidOneRegisters() {
        // With checkAgeSwitch set to 1, submitting the registration form asks for a birthday
        // first.
        routes.config.addProperty("checkAgeSwitch", 1);
        initAgreed();
        openFromLoginChoices("btn_mts_login_register");
        submit("kid@example.com", "secret12");
        waitFor("et_mts_birthday");

        String invalid = game.getString(R.string.mts_us_birthday_local_check_if_is_invalid);
        // The pairs are an empty input with its own message, then seven digits, a letter O in
        // place of a zero, the year 3990, month 13 and day 32, each with the invalid message.
        String[][] cases = {{"", game.getString(R.string.mts_us_birthday_local_check_if_is_empty)},
                {"1990011", invalid}, {"1990O115", invalid}, {"39900115", invalid},
                {"19901301", invalid}, {"19900132", invalid}};
        for (String[] c : cases) {
            screen.type("et_mts_birthday", c[0]);
            screen.tap("btn_mts_dialog_ok");
            assertTrue(c[0], screenHas(c[1]));
            // Back dismisses the message, and the birthday dialog must still be open.
            screen.back();
            assertTrue(c[0], shows("et_mts_birthday"));
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        }
        // server.requests records the ApiKeys received. Neither key appearing means every bad
        // input was rejected before any request.
        assertFalse(server.requests.contains(ApiKeys.CHECK_BIRTHDAY));
        assertFalse(server.requests.contains(ApiKeys.REGISTER));

        // A real date in the same yyyyMMdd form the cases break, so registration goes on to the
        // verify page.
        screen.type("et_mts_birthday", "19900115");
        screen.tap("btn_mts_dialog_ok");
        waitFor("btn_mts_verify_email_if_active");
        assertEquals("register", routes.mailsTo("kid@example.com").get(0).kind);
    }

    /**
     * Waiting until the choice button is hidden makes the next waitFor find the new page's views,
     * not a view still on the choices page.
     */
    private void openFromLoginChoices(String button) {
        bridge(MTSDKHelper::login);
        waitFor(button);
        screen.tap(button);
        screen.waitUntil(() -> !shows(button), TIMEOUT_MS);
    }

    private void forget(String psw) {
        screen.tap("tv_mts_forget_psw");
        waitFor("btn_mts_submit");
        submit(ANN, psw);
    }

    /** Fills the account form (a null e-mail keeps the field) and submits it. */
    private void submit(String email, String psw) {
        if (email != null) {
            screen.type("et_mts_email", email);
        }
        screen.type("et_mts_psw", psw);
        screen.type("et_mts_psw_again", psw);
        screen.tap("btn_mts_submit");
    }

    /**
     * The localized mail-sent text, formatted with ANN's masked address.
     */
    private String pswMailSent() {
        return String.format(game.getString(R.string.mts_uac_psw_mail_sent), "an***@example.com");
    }

    /**
     * Fails with a ClassCastException if the id names a view that is not a TextView.
     */
    private String text(String id) {
        return ((TextView) screen.find(id)).getText().toString();
    }
}
