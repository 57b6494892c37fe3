// Stand-in for Google Play Billing Library 8 (com.android.billingclient:billing), UnfetchedProduct (8.0): a product that could not be fetched.
package com.android.billingclient.api;

public final class UnfetchedProduct {
    private final String productId;
    private final String productType;

    UnfetchedProduct(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public String toString() {
        return "UnfetchedProduct{productId='" + productId + "', productType='" + productType + "'}";
    }
}
