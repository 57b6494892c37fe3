// Stand-in for Google Play Billing Library 8 (com.android.billingclient:billing), PurchasesResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
