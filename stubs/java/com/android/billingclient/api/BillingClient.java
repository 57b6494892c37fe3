// Stand-in for Google Play Billing Library 8 (com.android.billingclient:billing), BillingClient: connects at once,
// gives details for in-app ids, and answers a billing flow with USER_CANCELED unless a test called
// stubs.StubDevice.setPurchaseToDeliver for the product. Listener calls arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubDevice;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * A missing listener or a skipped enablePendingPurchases call passes here; the library's
         * build() throws IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // The stub is ready at once, always reports OK and never calls
        // onBillingServiceDisconnected. The library binds to the Play Store service, which can
        // fail or drop.
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            if (ProductType.INAPP.equals(p.productType) && p.productId != null && !p.productId.isEmpty()) {
                found.add(new ProductDetails(p.productId, priceMicros(p.productId), "USD"));
            } else {
                unfetched.add(new UnfetchedProduct(p.productId, p.productType));
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                new QueryProductDetailsResult(found, unfetched)));
    }

    /** Price rule: the number the id ends with, at 60 per 0.99 USD (gem_60 = 990000 micros); else 0.99 USD. */
    private static long priceMicros(String productId) {
        Matcher m = Pattern.compile("(\\d+)$").matcher(productId);
        return m.find() ? Math.round(Long.parseLong(m.group(1)) * 16500d) : 990000L;
    }

    /** OK means the purchase screen opened; the outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first product is read and the activity goes unused, so no purchase screen
        // appears, unlike the library.
        String productId = params.productDetailsParamsList.get(0).productDetails.productId;
        boolean owned = false;
        for (Purchase p : StubDevice.ownedPurchases()) {
            owned |= p.getProducts().contains(productId);
        }
        if (owned) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null));
        } else if (StubDevice.takePurchaseToDeliver(productId)) {
            Purchase purchase = StubDevice.newPurchase(productId, params.obfuscatedAccountId);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        } else {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = StubDevice.ownedPurchases();
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        StubDevice.removeOwnedPurchase(params.purchaseToken);
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken));
    }
}
