package com.velvibex.overseas.micasdk.third.pay;

/**
 * Result of connecting the billing client.
 */
public interface OnBillingConnectedListener {
    void onSuccess();

    void onFailed();
}
