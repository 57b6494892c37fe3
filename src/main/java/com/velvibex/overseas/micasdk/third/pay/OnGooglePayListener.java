package com.velvibex.overseas.micasdk.third.pay;

import com.android.billingclient.api.Purchase;

/**
 * Billing outcomes that GooglePlayBillingHelper reports on the main thread.
 */
public interface OnGooglePayListener {
    /** A purchase to report to the server before it is consumed. */
    void onNeedUpdatePurchaseAndCreateOrder(Purchase purchase);

    void onSuccess();

    void onFailed();

    void onCancel();

    /** The purchase was consumed; platOrderId is the server's order id ("" if none). */
    void onConsumed(Purchase purchase, String platOrderId);
}
