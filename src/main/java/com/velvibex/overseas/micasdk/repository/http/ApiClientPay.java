/*
 * Singleton client for the pay base URL; each method sends the stored token, read through the
 * given activity's context, with its arguments as a JSON body, and returns a deferred Observable
 * of Response.
 */
package com.velvibex.overseas.micasdk.repository.http;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

import io.reactivex.Observable;

/**
 * Pay server (SDK_PAY_BASE_URL). payCheck codes: 10004 token invalid, 40008 birthday needed,
 * 40007 under age (PayHelper still goes on to billing).
 */
public class ApiClientPay extends ApiClientBase {

    private static class SingleHolder {
        private static final ApiClientPay INSTANCE = new ApiClientPay();
    }

    public static ApiClientPay getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ApiClientPay() {
        super(MTSInitParamKey.SDK_PAY_BASE_URL);
    }

    public Observable<Response<JsonObject>> payCheck(Activity a, String productId) {
        // Data is parsed as a raw JsonObject, so callers read the code from Response and the
        // fields by name.
        return post(ApiKeys.PAY_CHECK, body(ApiKeys.TOKEN, token(a), ApiKeys.PRODUCT_ID, productId), JsonObject.class);
    }

    /** Reports the purchase; the reply's data carries "order_id". */
    public Observable<Response<JsonObject>> payUpdatePurchaseTokenAndCreateOrder(Activity a, String productId, String googleOrderId,
            String purchaseToken, String purchaseOriginalJson, String platUserId, String priceCurrencyCode, String priceAmount, String worldId) {
        // All price and id fields are strings, so priceAmount goes out as the exact text given
        // rather than as a JSON number.
        return post(ApiKeys.PAY_CREATE_ORDER, body(ApiKeys.TOKEN, token(a), ApiKeys.PRODUCT_ID, productId,
                ApiKeys.GOOGLE_ORDER_ID, googleOrderId, ApiKeys.PURCHASE_TOKEN, purchaseToken, ApiKeys.PURCHASE_JSON, purchaseOriginalJson,
                ApiKeys.PLAT_USER_ID, platUserId, ApiKeys.CURRENCY, priceCurrencyCode, ApiKeys.PRICE, priceAmount,
                ApiKeys.WORLD_ID, worldId), JsonObject.class);
    }

    public Observable<Response<String>> payConsumePurchase(Activity a, String platUserId, String platOrderId, String purchaseToken, String productId) {
        // Data is typed String, so Gson expects a JSON string or no data; an object fails parsing
        // and ends in onError.
        return post(ApiKeys.PAY_CONSUME_LOG, body(ApiKeys.TOKEN, token(a), ApiKeys.PLAT_USER_ID, platUserId,
                ApiKeys.PLAT_ORDER_ID, platOrderId, ApiKeys.PURCHASE_TOKEN, purchaseToken, ApiKeys.PRODUCT_ID, productId), String.class);
    }

    /** birthdayYyyyMMdd is yyyyMMdd. */
    public Observable<Response<JsonObject>> updateBirthday(Activity a, String birthdayYyyyMMdd) {
        // Same yyyyMMdd text as checkBirthday, but sent with the token to the pay server.
        return post(ApiKeys.UPDATE_BIRTHDAY, body(ApiKeys.TOKEN, token(a), ApiKeys.BIRTHDAY, birthdayYyyyMMdd), JsonObject.class);
    }
}
