/*
 * Checks the Google Play billing path. The tests cover a delivered purchase being reported and
 * consumed, a rejected token, the birthday page, order-report retries and owned purchases
 * re-queried on login and resume. StubDevice controls which purchase the device delivers or
 * already owns. routes records orders, consume logs and birthdays, and failOrders sets how many
 * order submissions fail. fastUntil advances the main looper's clock on each poll so that delayed
 * retries run within the timeout.
 */
package com.velvibex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import stubs.StubDevice;

public class PayTest extends SdkTestBase {

    /** Logs in as a guest with this birthday on record (null: none) and lets the login's purchase query pass. */
    private JsonObject login(String birthday) {
        initAgreed();
        JsonObject user = guestLogin();
        if (birthday != null) {
            // The birthday is stored on the server for this OPEN_ID; null stores none, so pay asks
            // for one.
            routes.birthdays.put(user.get("OPEN_ID").getAsString(), birthday);
        }
        // Runs main-looper work due within two seconds, including the purchase query login starts,
        // so it does not mix with the test's own pay call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return user;
    }

    private void pay(String productId) {
        // SERVER_ID s1 appears in the reported order as worldId.
        bridge(() -> MTSDKHelper.pay("{\"PRODUCT_ID\":\"" + productId + "\",\"SERVER_ID\":\"s1\"}"));
    }

    /** Waits with the main looper's clock running a second ahead per step, for the SDK's delayed work. */
    private boolean fastUntil(BooleanSupplier done, long timeoutMs) {
        return screen.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.getAsBoolean();
        }, timeoutMs);
    }

    @Test
    public void deliveredPurchaseIsReportedWithItsPriceThenConsumedAndLogged() {
        login("19900101");
        StubDevice.setPurchaseToDeliver("gem_60");
        pay("gem_60");

        // "0" is the success payload of OnPayFinish.
        assertEquals("0", awaitUnity("OnPayFinish", 0));
        assertTrue(screen.waitUntil(() -> !routes.consumeLogs.isEmpty(), TIMEOUT_MS));
        JsonObject order = routes.orders.get(0);
        assertEquals("gem_60", order.get("productId").getAsString());
        assertEquals("0.99", order.get("priceAmount").getAsString());
        assertEquals("USD", order.get("priceCurrencyCode").getAsString());
        assertEquals("s1", order.get("worldId").getAsString());
        // The consume log refers to the same order id as the reported order.
        assertEquals(order.get("order_id"), routes.consumeLogs.get(0).get("platOrderId"));
        // The purchase was consumed, so the device no longer owns it.
        assertTrue(StubDevice.ownedPurchases().isEmpty());
    }

    @Test
    public void rejectedTokenShowsTokenInvalidThenLogsOut() {
        JsonObject user = login("19900101");
        server.usersByToken.remove(user.get("TOKEN").getAsString());
        pay("gem_60");

        waitForText("log in again");
        screen.back();
        // The token message comes first; OnLogout follows once it is dismissed, and no OnPayFinish
        // is sent.
        awaitUnity("OnLogout", 0);
        assertTrue(unity("OnPayFinish").isEmpty());
    }

    @Test
    public void missingBirthdayOpensBirthdayPageThenUnderAgeGoesOnToBilling() {
        JsonObject user = login(null);
        pay("gem_60");
        waitFor("et_mts_birthday");

        // Ten years back, in yyyyMMdd form as the birthday field expects.
        String underAge = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
        screen.type("et_mts_birthday", underAge);
        screen.tap("btn_mts_submit");

        // An under-age birthday ends the payment with "-1" and is saved on the server; the
        // birthday page then closes.
        assertEquals("-1", awaitUnity("OnPayFinish", 0));
        assertEquals(underAge, routes.birthdays.get(user.get("OPEN_ID").getAsString()));
        assertFalse(shows("et_mts_birthday"));
    }

    @Test
    public void orderReportIsRetriedUpToFourSubmissions() {
        login("19900101");
        // The first three submissions fail and the fourth succeeds, giving 4 submissions and a
        // consume.
        routes.failOrders = 3;
        StubDevice.setPurchaseToDeliver("gem_60");
        pay("gem_60");
        assertTrue(fastUntil(() -> !routes.consumeLogs.isEmpty(), TIMEOUT_MS));
        assertEquals(4, routes.orderSubmissions);

        // With ten failures the SDK stops after 4 submissions, so gem_120 is never consumed and
        // stays owned.
        routes.failOrders = 10;
        routes.orderSubmissions = 0;
        StubDevice.setPurchaseToDeliver("gem_120");
        pay("gem_120");
        assertTrue(fastUntil(() -> routes.orderSubmissions == 4, TIMEOUT_MS));
        // No fifth submission appears within another second of polling.
        assertFalse(fastUntil(() -> routes.orderSubmissions > 4, 1000));
        // The only consume log is gem_60's from the first half of this test.
        assertEquals(1, routes.consumeLogs.size());
        assertEquals(1, StubDevice.ownedPurchases().size());
    }

    @Test
    public void ownedPurchaseIsReQueriedAndReportedOnLoginAndWhenTheGameResumes() {
        // Owned before login, so the purchase query login starts reports and consumes it.
        StubDevice.addOwnedPurchase("gem_120");
        initAgreed();
        guestLogin();

        assertTrue(fastUntil(() -> !routes.consumeLogs.isEmpty(), TIMEOUT_MS));
        assertEquals("gem_120", routes.orders.get(0).get("productId").getAsString());
        assertTrue(StubDevice.ownedPurchases().isEmpty());

        StubDevice.addOwnedPurchase("gem_60");
        // Pausing and resuming the game triggers another query, which consumes gem_60.
        controller.pause().resume();
        assertTrue(fastUntil(() -> StubDevice.ownedPurchases().isEmpty(), TIMEOUT_MS));
    }
}
