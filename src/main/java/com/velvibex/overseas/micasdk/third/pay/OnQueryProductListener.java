/*
 * Receives the result of queryProduct: onSuccess gets a non-empty details list, otherwise onFailed
 * is called.
 */
package com.velvibex.overseas.micasdk.third.pay;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * 查询产品监听
 */
public interface OnQueryProductListener {
    void onSuccess(List<ProductDetails> skuProductDetailsList);

    void onFailed();

}
