/*
 * Tests the user center page that MTSDKHelper.userCenter opens. It covers how the page shows
 * guest, e-mail and Google accounts, binding an e-mail through the verify page, closing an
 * account, and the cases of no saved user or an empty token. The test edits the route's users,
 * accounts and config between bridge calls. It reads results from screen text, view ids and the
 * Unity payloads OnAccountInfoRefresh and OnLogout. bindFromUserCenter holds the bind steps the
 * two bind tests share.
 */
package com.velvibex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.junit.Test;

import stubs.StubDevice;

public class UserCenterTest extends SdkTestBase {

    @Test
    public void userCenterShowsAGuestRedrawsWithTheServersInfoAndOpensThePrivacyPage() {
        initAgreed();
        // The guest's OPEN_ID keys the route's user record. The name is added after login, so
        // "Hero" can only reach the page from the server's user info.
        String openId = guestLogin().get("OPEN_ID").getAsString();
        routes.users.get(openId).addProperty("accountName", "Hero");

        bridge(MTSDKHelper::userCenter);
        waitForText("Hero");
        // A guest is offered e-mail binding, and account closing is hidden.
        assertTrue(screenHas(game.getString(R.string.mts_bind_email)));
        assertFalse(shows("btn_mts_close_account"));

        screen.tap("tv_mts_to_user_private");
        assertTrue(screen.top() instanceof FullScreenWebViewAct);
        // The privacy URL is built on the server's base URL, which params sets for every base URL
        // key.
        assertEquals(server.baseUrl() + "agreement/privacy", ((WebView) screen.find("wv_mts_full_screen")).getUrl());
    }

    @Test
    public void guestBindToANewEmailGoesThroughVerifyToBindSuccessAndOnAccountInfoRefresh() {
        initAgreed();
        guestLogin();
        JsonObject refresh = bindFromUserCenter("dan@example.com");
        assertEquals("false", refresh.get("IS_GUEST").getAsString());
        waitForText(game.getString(R.string.mts_bind_email_succ_text));
        // The bound address appears masked, "dan" becoming "da***".
        assertTrue(screenHas("da***@example.com"));

        // Closing and reopening the page shows a bound account: change password replaces bind, and
        // close account appears.
        screen.tap("fl_mts_title_close");
        bridge(MTSDKHelper::userCenter);
        waitForText("da***@example.com");
        assertTrue(screenHas(game.getString(R.string.mts_change_pw)));
        assertTrue(shows("btn_mts_close_account"));
    }

    @Test
    public void thirdPartyAccountShowsItsIconAndBindsANewEmail() {
        StubDevice.setGoogleAccount("gina@gmail.com");
        initAgreed();
        bridge(MTSDKHelper::login);
        waitFor("btn_mts_login_google");
        screen.tap("btn_mts_login_google");
        String openId = JsonParser.parseString(awaitUnity("OnLogin", 0)).getAsJsonObject().get("OPEN_ID").getAsString();

        bridge(MTSDKHelper::userCenter);
        waitFor("btn_mts_close_account");
        ImageView icon = (ImageView) screen.find("iv_mts_user_center_icon");
        // getCreatedFromResId gives the resource the drawable was loaded from, so the icon must be
        // the round Google one.
        assertEquals(R.drawable.mts_ic_google_round, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Back closes the user center before bindFromUserCenter opens it again.
        screen.back();

        JsonObject refresh = bindFromUserCenter("gina@example.com");
        assertEquals("google", refresh.get("THIRD_PLATFORM").getAsString());
        // The new e-mail account is linked to the Google login's openId, and the platform stays
        // google.
        assertEquals(openId, routes.accounts.get("gina@example.com").openId);
    }

    @Test
    public void closeAccountShowsTheNoticeAndSendsTheDeleteMailToTheAccountsAddress() {
        addAccount("ann@example.com");
        initAgreed();
        bridge(MTSDKHelper::login);
        waitFor("btn_mts_login_email");
        screen.tap("btn_mts_login_email");
        waitFor("btn_mts_login");
        screen.type("et_mts_email", "ann@example.com");
        screen.type("et_mts_psw", "secret12");
        screen.tap("btn_mts_login");
        awaitUnity("OnLogin", 0);

        bridge(MTSDKHelper::userCenter);
        waitFor("btn_mts_close_account");
        screen.tap("btn_mts_close_account");
        waitFor("btn_mts_close_account_confirm");
        // The close notice shows the deleteProtocol and deleteNotice texts from the route's
        // config.
        assertTrue(screenHas(routes.config.get("deleteProtocol").getAsString()));
        assertTrue(screenHas(routes.config.get("deleteNotice").getAsString()));
        screen.tap("btn_mts_close_account_confirm");
        waitForText(String.format(game.getString(R.string.mts_close_account_mail_sent), "an***@example.com"));
        // The mail goes to the logged-in account's address and is of kind "delete".
        assertEquals("delete", routes.mailsTo("ann@example.com").get(0).kind);
    }

    @Test
    public void noUserLeadsToLoginAndAnEmptyTokenShowsTokenInvalidThenLogsOut() {
        initAgreed();
        bridge(MTSDKHelper::userCenter);
        // With no user saved, userCenter shows the login choices instead.
        waitFor("btn_mts_login_guest");
        screen.back();
        // Saves a user directly with an empty token, as if logged in, without any server call.
        UserHelper.getInstance().saveUser(game, InterfaceImplHelper.GSON.fromJson("{\"openId\":\"open1\",\"token\":\"\"}", User.class));

        bridge(MTSDKHelper::userCenter);
        waitForText(game.getString(R.string.mts_token_invalid));
        screen.back();
        // Closing the token-invalid message logs out: OnLogout comes with an empty payload and the
        // saved user is gone.
        assertEquals("", awaitUnity("OnLogout", 0));
        assertNull(UserHelper.getInstance().getUser(game));
    }

    /** From the user center: bind this e-mail, then "I verified"; returns OnAccountInfoRefresh's payload. */
    private JsonObject bindFromUserCenter(String email) {
        // Awaits OnAccountInfoRefresh with seen 0, so each test can use it only once.
        bridge(MTSDKHelper::userCenter);
        waitFor("btn_mts_account_operate");
        screen.tap("btn_mts_account_operate");
        waitFor("btn_mts_submit");
        screen.type("et_mts_email", email);
        screen.type("et_mts_psw", "secret12");
        screen.type("et_mts_psw_again", "secret12");
        screen.tap("btn_mts_submit");
        waitFor("btn_mts_verify_email_if_active");
        screen.tap("btn_mts_verify_email_if_active");
        JsonObject refresh = JsonParser.parseString(awaitUnity("OnAccountInfoRefresh", 0)).getAsJsonObject();
        assertEquals(email, refresh.get("EMAIL").getAsString());
        return refresh;
    }
}
