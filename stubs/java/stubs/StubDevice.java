// Stand-in for the device's accounts and the Play Store's purchase records: the test hooks behind the
// third-party stand-ins (Google sign-in, Play Games, Facebook login, Play Billing) in stubs/java.
package stubs;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StubDevice {
    private static boolean googleSet;
    private static String googleAccount;
    private static boolean facebookSet;
    private static String facebookUser;
    private static final Set<String> PURCHASES_TO_DELIVER = new HashSet<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final List<Runnable> RESETS = new ArrayList<>();
    private static int seq;

    private StubDevice() {
    }

    /** The device's Google account (an e-mail); null means none. Without a call, system property stub.google.account. */
    public static synchronized void setGoogleAccount(String email) {
        googleSet = true;
        googleAccount = email;
    }

    public static synchronized String googleAccount() {
        String email = googleSet ? googleAccount : System.getProperty("stub.google.account");
        return email == null || email.isEmpty() ? null : email;
    }

    /** The Facebook user id signed in on the device; null means none. Without a call, system property stub.facebook.user. */
    public static synchronized void setFacebookUser(String userId) {
        facebookSet = true;
        facebookUser = userId;
    }

    public static synchronized String facebookUser() {
        String user = facebookSet ? facebookUser : System.getProperty("stub.facebook.user");
        return user == null || user.isEmpty() ? null : user;
    }

    /** The next billing flow for this product delivers a purchase (otherwise the user cancels). */
    public static synchronized void setPurchaseToDeliver(String productId) {
        PURCHASES_TO_DELIVER.add(productId);
    }

    public static synchronized boolean takePurchaseToDeliver(String productId) {
        return PURCHASES_TO_DELIVER.remove(productId);
    }

    /** An unconsumed purchase of this product the Play Store already holds for the user. */
    public static synchronized void addOwnedPurchase(String productId) {
        newPurchase(productId, null);
    }

    /** Makes a purchase and records it as owned until it is consumed. */
    public static synchronized Purchase newPurchase(String productId, String obfuscatedAccountId) {
        seq++;
        JsonObject json = new JsonObject();
        json.addProperty("orderId", String.format("GPA.3300-0000-0000-%05d", seq));
        json.addProperty("productId", productId);
        json.addProperty("purchaseTime", System.currentTimeMillis());
        json.addProperty("purchaseState", 0);
        json.addProperty("purchaseToken", "stub-ptoken-" + productId + "-" + seq);
        json.addProperty("quantity", 1);
        if (obfuscatedAccountId != null) {
            json.addProperty("obfuscatedAccountId", obfuscatedAccountId);
        }
        json.addProperty("acknowledged", false);
        Purchase purchase = new Purchase(json.toString(), "stub-signature");
        OWNED.add(purchase);
        return purchase;
    }

    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(OWNED);
    }

    public static synchronized void removeOwnedPurchase(String purchaseToken) {
        OWNED.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
    }

    /** Google's stable user id for an account ("sub"). */
    public static String googleId(String email) {
        return String.format("1%020d", email.toLowerCase().hashCode() & 0x7fffffffL);
    }

    /** ID token the Google stand-ins hand out: "gid." + base64url(JSON {sub, email, aud}). */
    public static String googleIdToken(String email, String serverClientId) {
        JsonObject json = new JsonObject();
        json.addProperty("sub", googleId(email));
        json.addProperty("email", email);
        json.addProperty("aud", serverClientId);
        return "gid." + base64(json.toString());
    }

    /** Access token the Facebook stand-in hands out: "fb." + base64url(JSON {user_id}). */
    public static String facebookToken(String userId) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", userId);
        return "fb." + base64(json.toString());
    }

    private static String base64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Stand-ins register here how to forget what they hold (sign-ins, achievement progress). */
    public static synchronized void onReset(Runnable reset) {
        RESETS.add(reset);
    }

    /** Back to a fresh device: no accounts set by a call, nothing to deliver or owned, stand-ins cleared. */
    public static void reset() {
        List<Runnable> resets;
        synchronized (StubDevice.class) {
            googleSet = false;
            googleAccount = null;
            facebookSet = false;
            facebookUser = null;
            PURCHASES_TO_DELIVER.clear();
            OWNED.clear();
            resets = new ArrayList<>(RESETS);
        }
        for (Runnable r : resets) {
            r.run();
        }
    }
}
