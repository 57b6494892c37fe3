/*
 * Runs the SDK's Google Play purchase flow. startPay checks the user and parameters, asks the
 * server through payCheck whether the purchase may go ahead, and then hands the product to
 * GooglePlayBillingHelper. Billing outcomes return through the listener registered in initPay,
 * which reports them to the SDK callback. For purchases that need delivery, that listener runs
 * updatePurchaseAndCreateOrder, which looks up the price, sends the purchase to the server and
 * consumes it once the server accepts it, retrying on failure. The singleton holds the weakly
 * referenced activity, openId, world id, two lazily built dialogs and the RxJava subscriptions
 * that onActivityDestroy disposes.
 */
package com.velvibex.overseas.micasdk.ui.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.pay.GooglePlayBillingHelper;
import com.velvibex.overseas.micasdk.third.pay.OnGooglePayListener;
import com.velvibex.overseas.micasdk.third.pay.OnQueryProductListener;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PayHelper {

    /**
     * The holder class is only initialised on the first getInstance call, so the single instance
     * is built lazily, and JVM class initialisation keeps that creation thread-safe.
     */
    private static final class SingleHolder {
        private static final PayHelper INSTANCE = new PayHelper();
    }

    public static PayHelper getInstance() {
        return PayHelper.SingleHolder.INSTANCE;
    }

    private PayHelper() {
    }

    /**
     * Used to post the consume log upload and the delayed purchase-update retries onto the main
     * looper.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A weak reference, so the SDK does not keep a finished activity alive. initPay and startPay
     * replace it, and most callbacks check it with ActivityU.isActivityValid before touching UI.
     */
    private WeakReference<Activity> wrAct = null;
    private String openId = "";

    /**
     * Both dialogs are bound to whichever activity was current when they were first built.
     * clearMsgDialog and clearLoadingDialog drop them so the next use binds to a fresh activity.
     */
    private MsgDialog msgDialog;
    private LoadingDialog loadingDialogCantAutoDismiss;

    /**
     * Every request adds its Disposable here in onSubscribe, so clearDisposable can cancel all
     * outstanding requests on destroy.
     */
    private final HashSet<Disposable> disposableSet = new HashSet<>();
    /**
     * Counts retries per purchase token, so several pending purchases keep separate retry budgets.
     */
    private final Map<String, Integer> retryUpdatePurchaseTimesMap = new HashMap<>();
    private static final int RETRY_UPDATE_PURCHASE_TIMES_MAX = 3;
    private static final int RETRY_UPDATE_PURCHASE_DELAY_MS = 3000;

    /**
     * The server id from the last startPay, or empty if none was given. It is sent with order
     * creation, including for purchases that are recovered later.
     */
    private String worldId = "";
    public String getWorldId() {
        return worldId;
    }

    private void setWorldId(String worldId) {
        this.worldId = worldId;
    }

    /**
     * Must run before billing events are expected, because the listener registered here is the
     * only path from billing results back to the SDK callback and to server order creation.
     */
    public void initPay(Activity act) {
        this.wrAct = new WeakReference<>(act);
        GooglePlayBillingHelper.getInstance().initGooglePlayBilling(act.getApplicationContext(), new OnGooglePayListener() {
            @Override
            public void onNeedUpdatePurchaseAndCreateOrder(Purchase purchase) {
                LogU.d("onNeedUpdatePurchaseAndCreateOrder");
                LogCatU.i("onNeedUPAndCO");
                // Closes the loading dialog left open by payCheck before the purchase is sent to
                // the server. No loading dialog is shown during that upload.
                getLoadingDialogCantAutoDismiss().dismiss();

                PayHelper.this.updatePurchaseAndCreateOrder(purchase);
            }

            @Override
            public void onSuccess() {
                getLoadingDialogCantAutoDismiss().dismiss();
                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PAY_SUCCESS, CallbackDataCreateU.payOrderIdData(null));
            }

            @Override
            public void onFailed() {
                getLoadingDialogCantAutoDismiss().dismiss();
                // Shows the pay-fail notice, then reports PAY_FAIL.
                getMsgDialog().show(wrAct.get().getString(R.string.mts_pay_fail_notice));

                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PAY_FAIL, CallbackDataCreateU.payOrderIdData(null));
            }

            @Override
            public void onCancel() {
                getLoadingDialogCantAutoDismiss().dismiss();
                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PAY_CANCEL, CallbackDataCreateU.payOrderIdData(null));
            }

            @Override
            public void onConsumed(final Purchase purchase, final String platOrderId) {
                // The log upload is queued on the main looper instead of running inside the
                // billing callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PayHelper.this.payConsumePurchaseLog(purchase, platOrderId); //上报日志
                    }
                });
            }
        });
    }

    /*** 支付前向服务器校验 ***/
    public void startPay(Activity act, ArrayMap<MTSPayParamKey, String> params) {
        // Stored before validation, so that later dialogs and requests use this activity even if
        // startPay returns early.
        this.wrAct = new WeakReference<>(act);
        if (!ActivityU.isActivityValid(this.wrAct)) {
            return;
        }

        if (!checkPayParams(params)) {
            return;
        }
        String productId = params.get(MTSPayParamKey.PRODUCT_ID);
        // Read once per purchase attempt; updatePurchaseAndCreateOrder and payConsumePurchaseLog
        // fall back to this value.
        openId = UserHelper.getInstance().getUserOpenId(wrAct.get());

        String serverId = params.get(MTSPayParamKey.SERVER_ID);
        // A missing server id is normalised to empty, so worldId is never null when it is sent to
        // the server.
        if (StringU.isNullOrEmpty(serverId)) {
            LogU.i("w i is null");
            serverId = "";
        }
        setWorldId(serverId);

        payCheck(productId);
    }

    /**
     * Checks run in order. A missing user shows the invalid-token dialog and logs out. Missing
     * params, or an empty PRODUCT_ID, are only logged and return false with no UI.
     */
    private boolean checkPayParams(ArrayMap<MTSPayParamKey, String> params) {
        if (UserHelper.getInstance().getUser(wrAct.get()) == null) {
            userInvalidDialogAndLogout();
            return false;
        }

        if (params == null || params.isEmpty()) {
            LogU.e("some necessary pay order parameters are missing!!!");
            return false;
        }
        String productId = params.get(MTSPayParamKey.PRODUCT_ID);
        if (StringU.isNullOrEmpty(productId)) {
            LogU.e("some necessary pay order parameters are missing!!!");
            return false;
        }
        return true;
    }

    private void userInvalidDialogAndLogout() {
        if (!ActivityU.isActivityValid(wrAct)) {
            return;
        }
        // The message shows for 4000 ms. Logout only runs from the cancel listener, so it waits
        // until the dialog is cancelled and is skipped if the activity has gone by then.
        InterfaceImplHelper.getInstance().newMsgDialog(wrAct.get()).setDurationMillis(4000L).show(wrAct.get().getString(R.string.mts_token_invalid)).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogU.e("用户信息已失效，登出当前账户");
                if (!ActivityU.isActivityValid(wrAct)) {
                    return;
                }
                InterfaceImplHelper.getInstance().normalLogout(wrAct.get());
            }
        });
    }

    private void payCheck(final String productId) {
        if (!ActivityU.isActivityValid(wrAct.get())) {
            return;
        }

        // With no network, no request is made and the user is told to check network settings.
        if (!NetU.isNetOK(wrAct.get())) {
            // The birthday page's re-run shows the loading dialog before this check.
            getLoadingDialogCantAutoDismiss().dismiss();
            getMsgDialog().show(wrAct.get().getString(R.string.mts_need_check_net_setting));
            return;
        }

        LogCatU.i("payCheck ");

        // The loading dialog is shown in onSubscribe, so it appears as soon as the request starts.
        // Every failure branch below dismisses it.
        ApiClientPay.getInstance().payCheck(wrAct.get(), productId).subscribe(new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
                getLoadingDialogCantAutoDismiss().show();
            }

            @Override
            public void onNext(Response<JsonObject> response) {
                if (!ActivityU.isActivityValid(wrAct.get()))
                    return;

                try {
                    // Failure handling by server code: 10004 leads to the invalid-token logout,
                    // and 40008 opens the birthday page. 40007 is not treated as an error and
                    // falls through to billing just like a success. Any other code shows the
                    // server's message.
                    if (!response.isSuccess()) {
                        LogU.e("payCheck request, fail:\ncode:%s\nmsg:%s", response.getCode(), response.getMsg());
                        if (response.getCode() == 10004) {
                            getLoadingDialogCantAutoDismiss().dismiss();
                            userInvalidDialogAndLogout();
                            return;
                        }
                        if (response.getCode() == 40008) {
                            getLoadingDialogCantAutoDismiss().dismiss();
                            showJapanUpdateBirthdayFrag(productId);
                            return;
                        }
                        if (response.getCode() != 40007) {
                            getLoadingDialogCantAutoDismiss().dismiss();
                            getMsgDialog().show(response.getMsg());
                            return;
                        }
                    }
                    // The loading dialog stays visible here; the billing listener's onSuccess,
                    // onFailed, onCancel or onNeedUpdatePurchaseAndCreateOrder dismisses it.
                    GooglePlayBillingHelper.getInstance().startPay(wrAct.get(), productId, openId);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogU.e("payCheck request, Exception");
                    if (!ActivityU.isActivityValid(wrAct.get()))
                        return;

                    getLoadingDialogCantAutoDismiss().dismiss();
                    getMsgDialog().show(wrAct.get().getString(R.string.mts_pay_fail_notice));
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (!ActivityU.isActivityValid(wrAct.get()))
                    return;

                getLoadingDialogCantAutoDismiss().dismiss();
                getMsgDialog().show(wrAct.get().getString(R.string.mts_pay_fail_notice));
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Stores a listener that, on success, shows loading again and reruns payCheck with the same
     * productId. The server check therefore repeats after the birthday update instead of going
     * straight to billing.
     */
    private void showJapanUpdateBirthdayFrag(String productId) {
        this.onJapanBirthdayUpdateListener = new OnJapanBirthdayUpdateListener() {
            @Override
            public void onSuccess() {
                if (!ActivityU.isActivityValid(wrAct.get())) {
                    return;
                }
                getLoadingDialogCantAutoDismiss().show();
                payCheck(productId);
            }
        };

        FoundationActivity.startShow(wrAct.get(), FragPageEnum.PAY_JAPAN_BIRTHDAY);
    }

    /*** 请求支付订单 & 刷新购买记录 ***/
    private void updatePurchaseAndCreateOrder(final Purchase purchase) {
        // The purchase token identifies this purchase for retries, and the first product id is
        // used both for the price lookup and for the server order.
        LogCatU.i("u P A C O");
        if (purchase == null) {
            LogCatU.e("u P A C O, purchase is null");
            return;
        }
        if (!ActivityU.isActivityValid(wrAct.get())) {
            return;
        }

        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        final String platUserId = accountIdentifiers != null && StringU.isNotNullOrEmpty(accountIdentifiers.getObfuscatedAccountId()) ? accountIdentifiers.getObfuscatedAccountId() : openId;
        final List<String> products = purchase.getProducts();
        final String productId = !products.isEmpty() ? products.get(0) : "";
        final String googleOrderId = purchase.getOrderId();
        final String googlePurchaseToken = purchase.getPurchaseToken();
        final String googlePurchaseOriginalJsonStr = purchase.getOriginalJson();
        // A bad network is only logged; the flow still continues, and any request failure goes
        // through the retry path.
        if (!NetU.isNetOK(wrAct.get())) {
            LogCatU.w("u P A C O, net is not ok");
        }
        List<String> queryProductIds = new ArrayList<>();
        queryProductIds.add(productId);
        // Both branches continue to updatePurchase, so a failed price lookup never blocks order
        // creation; currency and amount are simply sent empty.
        GooglePlayBillingHelper.getInstance().queryProduct(queryProductIds, new OnQueryProductListener() {
            @Override
            public void onSuccess(List<ProductDetails> productDetailsList) {
                PayHelper.this.updatePurchase(purchase, productId, googleOrderId, googlePurchaseToken, googlePurchaseOriginalJsonStr, platUserId, productDetailsList.get(0));
            }

            @Override
            public void onFailed() {
                PayHelper.this.updatePurchase(purchase, productId, googleOrderId, googlePurchaseToken, googlePurchaseOriginalJsonStr, platUserId, null);
            }
        });
    }

    private void updatePurchase(final Purchase purchase, String productId, String googleOrderId, String googlePurchaseToken, String googlePurchaseOriginalJsonStr, String platUserId, ProductDetails productDetails) {
        String priceCurrencyCode;
        String priceAmount;
        // The amount is converted from micros to major units. For example, 1990000 micros gives
        // 1.99, and String.valueOf makes it "1.99"; 120000000 gives "120.0". Without one-time
        // offer details, both currency and amount are sent empty.
        if (productDetails != null && productDetails.getOneTimePurchaseOfferDetails() != null) {
            priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            priceAmount = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000d);
        } else {
            priceCurrencyCode = "";
            priceAmount = "";
        }
        // The worldId read here is the one from the most recent startPay, not necessarily the one
        // active when the purchase was made.
        ApiClientPay.getInstance().payUpdatePurchaseTokenAndCreateOrder(wrAct.get(), productId, googleOrderId,
                        googlePurchaseToken, googlePurchaseOriginalJsonStr, platUserId, priceCurrencyCode, priceAmount, getWorldId())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        if (!ActivityU.isActivityValid(wrAct.get())) {
                            return;
                        }
                        try {
                            // Any non-success code, an exception, or onError all lead to the same
                            // delayed retry. The purchase is only consumed on success.
                            if (!response.isSuccess()) {
                                LogU.e("payCreateOrder request, fail:\ncode:%s\nmsg:%s", response.getCode(), response.getMsg());
                                //未上报成功，则重新上报
                                retryUpdatePurchaseAndCreateOrder(purchase);
                                return;
                            }
                            //刷新购买记录、创建支付订单 成功时进行消耗
                            JsonObject data = response.getData();
                            // A missing data object or missing order_id yields an empty
                            // platOrderId, and the purchase is still consumed.
                            String platOrderId = (data != null && data.has("order_id")) ? data.get("order_id").getAsString() : "";
                            GooglePlayBillingHelper.getInstance().consumePurchase(purchase, platOrderId);
                        } catch (Exception e) {
                            LogU.e("payCreateOrder request, Exception");
                            LogU.e("payCreateOrder request, retry ......");
                            retryUpdatePurchaseAndCreateOrder(purchase);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogU.e("payCreateOrder request, retry ......");
                        retryUpdatePurchaseAndCreateOrder(purchase);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Each retry waits 3000 ms on the main looper, then reruns the whole flow, including the price
     * lookup. Tracing failures: the first sets the count to 1 and reruns, the second sets 2, the
     * third sets 3, and the fourth finds 3, removes the entry and stops. That gives at most three
     * retries after the first attempt.
     */
    private void retryUpdatePurchaseAndCreateOrder(final Purchase purchase) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String key = purchase.getPurchaseToken();
                Integer times = retryUpdatePurchaseTimesMap.get(key);
                // The check happens before incrementing, so reaching the limit ends retries and
                // also resets the count for that token.
                if (times != null && times == RETRY_UPDATE_PURCHASE_TIMES_MAX) {
                    //达到上限，不再上报
                    retryUpdatePurchaseTimesMap.remove(key);
                    return;
                }
                if (times == null || times == 0) {
                    times = 1;
                } else {
                    times++;
                }
                retryUpdatePurchaseTimesMap.put(key, times);
                PayHelper.this.updatePurchaseAndCreateOrder(purchase);
            }
        }, RETRY_UPDATE_PURCHASE_DELAY_MS);
    }

    /*** 上传消耗购买记录日志 ***/
    private void payConsumePurchaseLog(Purchase purchase, final String platOrderId) {
        // platUserId falls back to openId as in updatePurchaseAndCreateOrder, and productId is the
        // first sku, or empty when there is none.
        if (purchase == null) {
            return;
        }
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        final String platUserId = accountIdentifiers != null && StringU.isNotNullOrEmpty(accountIdentifiers.getObfuscatedAccountId()) ? accountIdentifiers.getObfuscatedAccountId() : openId;
        final ArrayList<String> skus = purchase.getSkus();
        final String productId = !skus.isEmpty() ? skus.get(0) : "";
        final String googlePurchaseToken = purchase.getPurchaseToken();
        // Fire-and-forget: the response is ignored and errors are only printed.
        ApiClientPay.getInstance().payConsumePurchase(wrAct.get(), platUserId, platOrderId, googlePurchaseToken, productId)
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Response<String> response) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        //上报日志，不用弹窗
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * This and the two methods below only forward the lifecycle event when the stored activity is
     * valid and a user is logged in. Otherwise the billing helper is not notified.
     */
    public void onActivityCreate() {
        if (!ActivityU.isActivityValid(wrAct)) {
            return;
        }

        if (UserHelper.getInstance().getUser(wrAct.get()) == null) {
            return;
        }
        GooglePlayBillingHelper.getInstance().onActivityCreate();
    }

    public void onActivityResume() {
        if (!ActivityU.isActivityValid(wrAct)) {
            return;
        }

        if (UserHelper.getInstance().getUser(wrAct.get()) == null) {
            return;
        }

        GooglePlayBillingHelper.getInstance().onActivityResume();
    }

    public void onUserLogin() {
        if (!ActivityU.isActivityValid(wrAct)) {
            return;
        }

        if (UserHelper.getInstance().getUser(wrAct.get()) == null) {
            return;
        }
        GooglePlayBillingHelper.getInstance().onUserLogin();
    }


    /**
     * Built lazily against the activity current at first use, and reused until clearMsgDialog
     * drops it.
     */
    private MsgDialog getMsgDialog() {
        if (this.msgDialog == null) {
            this.msgDialog = new MsgDialog(wrAct.get());
        }
        return this.msgDialog;
    }

    private void clearMsgDialog() {
        if (this.msgDialog != null) {
            if (this.msgDialog.isShowing()) {
                this.msgDialog.dismiss();
            }
            this.msgDialog = null;
        }
    }

    /**
     * The text is the network-settings string. The countdown is turned off, so it only closes on
     * an explicit dismiss, or when the user cancels it since it is cancelable.
     */
    private LoadingDialog getLoadingDialogCantAutoDismiss() {
        if (this.loadingDialogCantAutoDismiss == null) {
            this.loadingDialogCantAutoDismiss = new LoadingDialog(wrAct.get(), wrAct.get().getString(R.string.mts_need_check_net_setting));
            this.loadingDialogCantAutoDismiss.setNeedCountDownTimer(false); //支付部分需要自行控制
            this.loadingDialogCantAutoDismiss.setCancelable(true);
        }
        return this.loadingDialogCantAutoDismiss;
    }

    private void clearLoadingDialog() {
        if (this.loadingDialogCantAutoDismiss != null) {
            if (this.loadingDialogCantAutoDismiss.isShowing()) {
                this.loadingDialogCantAutoDismiss.dismiss();
            }
            this.loadingDialogCantAutoDismiss = null;
        }
    }

    /**
     * Order matters: the billing helper is told first, then pending requests are disposed so no
     * late callback touches dialogs, and then both dialogs are dropped so the next use rebuilds
     * them on a new activity.
     */
    public void onActivityDestroy() {
        LogU.d("支付工具销毁 -- onActivityDestroy -- start");
        GooglePlayBillingHelper.getInstance().onActivityDestroy();

        clearDisposable();
        clearMsgDialog();
        clearLoadingDialog();
    }

    private void addDisposable(Disposable disposable) {
        this.disposableSet.add(disposable);
    }

    /**
     * Disposes each subscription still active and empties the set. An empty set returns at once.
     */
    private void clearDisposable() {
        if (this.disposableSet == null || this.disposableSet.isEmpty()) {
            return;
        }

        for (Disposable disposable : this.disposableSet) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        this.disposableSet.clear();
    }


    /**
     * Overwritten on every showJapanUpdateBirthdayFrag call and never invoked inside this class;
     * it is public so its onSuccess can be triggered from outside.
     */
    public OnJapanBirthdayUpdateListener onJapanBirthdayUpdateListener;

    protected interface OnJapanBirthdayUpdateListener {
        void onSuccess();
    }

}
