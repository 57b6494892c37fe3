/*
 * Checks the customer-service chat against the stub server's CsRoutes: history, sending text,
 * paging, picture upload, rating, closing, a failed lookup and the unread query.
 * CsRoutes.lastProblem reads the server's record of the user's latest problem. Tests inspect its
 * messages, stars and closed fields after acting on the screen. loggedIn supplies the game user id
 * that keys these records, and enterChat waits for the input field as the sign that the chat has
 * loaded.
 */
package com.velvibex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvibex.cs.ui.staffservice.StaffServiceAct;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.stubserver.CsRoutes;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class CsTest extends SdkTestBase {

    /** Inits, logs in as a guest and returns the game user id. */
    private long loggedIn() {
        initAgreed();
        return guestLogin().get("GAME_USER_ID").getAsLong();
    }

    private void enterChat() {
        bridge(() -> MTSDKHelper.csEnter(game));
        waitFor("et_mts_cs_input");
    }

    private JsonArray messages(long uid) {
        return CsRoutes.lastProblem(server, uid).getAsJsonArray("messages");
    }

    @Test
    public void chatShowsHistoryThenSendsTextButNotEmptyText() {
        long uid = loggedIn();
        CsRoutes.addStaffReply(server, uid, "How can we help?");
        enterChat();
        waitForText("Staff: How can we help?");

        // Whitespace-only input sends nothing: no dialog appears and the record still holds only
        // the staff reply.
        screen.type("et_mts_cs_input", "   ");
        screen.tap("btn_mts_cs_send");
        screen.waitMs(300);
        assertNull(screen.topDialog());
        assertEquals(1, messages(uid).size());

        screen.type("et_mts_cs_input", "hello");
        screen.tap("btn_mts_cs_send");
        waitForText("Me: hello");
        // Index 1, because the staff reply added before entering is index 0; m holds the text and
        // fromStaff is false for the player.
        JsonObject sent = messages(uid).get(1).getAsJsonObject();
        assertEquals("hello", sent.get("m").getAsString());
        assertFalse(sent.get("fromStaff").getAsBoolean());
    }

    @Test
    public void historyLoadsOlderPagesOf15UntilTheTop() {
        long uid = loggedIn();
        // 16 replies against a first page of 15 newest leaves one older reply, reply 1, to load.
        for (int i = 1; i <= 16; i++) {
            CsRoutes.addStaffReply(server, uid, "reply " + i + ".");
        }
        enterChat();
        waitForText("reply 16.");
        // The trailing dot keeps "reply 1." from matching inside "reply 16.".
        assertTrue(screenHas("reply 2."));
        assertFalse(screenHas("reply 1."));

        screen.tap("tv_mts_cs_load_more");
        waitForText("reply 1.");
        // The older page is placed above the newer messages, so reply 1 comes before reply 2 in
        // screen order.
        assertTrue(screen.texts().indexOf("tv_mts_cs_msg: Staff: reply 1.") < screen.texts().indexOf("tv_mts_cs_msg: Staff: reply 2."));
        screen.tap("tv_mts_cs_load_more");
        // A second load-more finds nothing older than reply 1.
        waitForText("No earlier messages");
    }

    @Test
    public void pictureIsUploadedAndShownAsImageMessage() throws Exception {
        long uid = loggedIn();
        enterChat();
        File pic = new File(game.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // An actual 8x8 PNG is written so the upload and the image view get a decodable
            // picture.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        screen.tap("btn_mts_cs_pic");
        // Supplies the picked file as the result of the picker the picture button launched.
        screen.answer(new Intent().setData(Uri.fromFile(pic)));
        waitForText("Me: [Picture]");
        ImageView shown = (ImageView) screen.find("iv_mts_cs_msg_pic");
        assertTrue(screen.waitUntil(() -> shown.getDrawable() != null, TIMEOUT_MS));
        JsonObject sent = messages(uid).get(0).getAsJsonObject();
        // The server records type 2 for this picture message and, in m, a URL under its upload
        // path prefixed with the user id.
        assertEquals(2, sent.get("t").getAsInt());
        assertTrue(sent.get("m").getAsString().startsWith(server.baseUrl() + "upload/" + uid + "_"));
    }

    @Test
    public void scoringThanksAndClosingEndsTheProblem() {
        long uid = loggedIn();
        enterChat();
        screen.tap("iv_mts_cs_star_4");
        screen.tap("btn_mts_cs_score_submit");
        waitForText("Thanks for your rating: 4 stars!");
        assertEquals(4, CsRoutes.lastProblem(server, uid).get("stars").getAsInt());

        screen.tap("btn_mts_cs_close");
        // Closing reaches the server asynchronously, so the test polls; afterwards the send button
        // is disabled.
        assertTrue(screen.waitUntil(() -> CsRoutes.lastProblem(server, uid).get("closed").getAsBoolean(), TIMEOUT_MS));
        assertFalse(screen.find("btn_mts_cs_send").isEnabled());
    }

    @Test
    public void failedProblemLookupShowsWhyAndLeavesNothingToSendOrScore() {
        // Without a login the problem lookup is refused with "token invalid".
        initAgreed();
        bridge(() -> MTSDKHelper.csEnter(game));
        waitForText("token invalid");
        assertTrue(screen.waitUntil(() -> screen.topDialog() == null, TIMEOUT_MS));
        screen.type("et_mts_cs_input", "hello");
        // The send button cannot be tapped; the test screen throws IllegalStateException, so
        // nothing is sent.
        assertThrows(IllegalStateException.class, () -> screen.tap("btn_mts_cs_send"));
        assertFalse(shows("btn_mts_cs_score_submit"));
        // Despite the failed lookup the chat page stays open.
        assertTrue(screen.top() instanceof StaffServiceAct);
    }

    @Test
    public void unreadIsOneOnlyAfterAStaffReply() {
        long uid = loggedIn();
        bridge(() -> MTSDKHelper.csQueryUnreadMsg(game));
        // "0" before any staff reply, then "1" once a reply exists.
        assertEquals("0", awaitUnity("OnHaveNewMsg", 0));

        CsRoutes.addStaffReply(server, uid, "We answered.");
        bridge(() -> MTSDKHelper.csQueryUnreadMsg(game));
        assertEquals("1", awaitUnity("OnHaveNewMsg", 1));
    }
}
