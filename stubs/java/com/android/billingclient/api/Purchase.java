// Stand-in for Google Play Billing Library 8 (com.android.billingclient:billing), Purchase: read from its original JSON.
package com.android.billingclient.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final JsonObject json;

    /**
     * The signature is dropped; the library keeps it for getSignature().
     */
    public Purchase(String jsonPurchaseInfo, String signature) {
        this.originalJson = jsonPurchaseInfo;
        this.json = JsonParser.parseString(jsonPurchaseInfo).getAsJsonObject();
    }

    public String getOrderId() {
        return json.has("orderId") ? json.get("orderId").getAsString() : null;
    }

    public String getPurchaseToken() {
        return json.get("purchaseToken").getAsString();
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public List<String> getProducts() {
        return getSkus();
    }

    /** Deprecated in the library since 5.0, still present. */
    public ArrayList<String> getSkus() {
        ArrayList<String> products = new ArrayList<>();
        // Only productId is read; the library also reads a productIds array.
        products.add(json.get("productId").getAsString());
        return products;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return json.has("obfuscatedAccountId")
                ? new AccountIdentifiers(json.get("obfuscatedAccountId").getAsString()) : null;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
