// Stand-in for Google Play Billing Library 8 (com.android.billingclient:billing), ProductDetailsResponseListener (8.0 signature).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult);
}
