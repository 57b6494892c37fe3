/*
 * Checks the review prompt after a guest login: it shows go, close and customer-service buttons,
 * and the customer-service choice opens StaffServiceAct.
 */
package com.velvibex.test;

import static org.junit.Assert.assertTrue;

import com.velvibex.cs.ui.staffservice.StaffServiceAct;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.junit.Test;

public class AppReviewTest extends SdkTestBase {

    @Test
    public void customerServiceChoiceClosesPageAndOpensCsScreen() {
        initAgreed();
        guestLogin();
        bridge(() -> MTSDKHelper.appReview(game));
        waitFor("btn_mts_review_cs");
        assertTrue(shows("btn_mts_review_go") && shows("btn_mts_review_close"));

        screen.tap("btn_mts_review_cs");

        assertTrue(screen.waitUntil(() -> screen.top() instanceof StaffServiceAct, TIMEOUT_MS));
        screen.back();
        // Back from customer service lands on the game, proving the review page had already
        // closed.
        assertTrue(screen.waitUntil(() -> screen.top() == game, TIMEOUT_MS));
    }
}
