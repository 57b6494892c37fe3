/*
 * Wraps one shared Google Play BillingClient for one-time in-app products and reports outcomes to
 * one stored OnGooglePayListener. initGooglePlayBilling must run first, because it stores the
 * context and listener the client is built from and starts the connection. A payment goes from
 * startPay to a product-details query and then to launchBillingFlow; the result arrives in
 * purchasesUpdatedListener, which hands each purchase to the listener, and the caller later passes
 * it to consumePurchase. Lifecycle and login hooks re-query owned purchases after a delay and
 * report them the same way. Most library callbacks are reposted to the main thread through
 * mainHandler.
 */
package com.velvibex.overseas.micasdk.third.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.overseas.micasdk.ui.pay.PayHelper;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayBillingHelper {
    /**
     * Every caller gets the same instance, so the client, context and listener are shared by all
     * of them.
     */
    public static GooglePlayBillingHelper getInstance(){
        return SingleHolder.INSTANCE;
    }
    /**
     * Bound to the main looper, so reposted billing callbacks and the delayed purchase queries all
     * run on the main thread.
     */
    private static final  Handler mainHandler=new Handler(Looper.getMainLooper());

    private GooglePlayBillingHelper(){
    }

    /**
     * Kept after onActivityDestroy so that initBillingClient can rebuild the client later.
     */
    private Context appContext;
    /**
     * Both fields are set before initBillingClient because it returns without building anything
     * when either is null. The connect listener does nothing; the call only starts the connection
     * early so that later readiness checks can pass.
     */
    public void initGooglePlayBilling(Context context, OnGooglePayListener onGooglePayListener){
        this.appContext=context;
        this.onGooglePayListener=onGooglePayListener;
        initBillingClient();
        billingConnectToGooglePlay(new OnBillingConnectedListener() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFailed() {
            }
        });
    }


    /**
     * Receives every payment result. It is null until init runs, so each use checks it first.
     */
    private OnGooglePayListener onGooglePayListener;

    //创建BillingClient
    private BillingClient billingClient;
    /**
     * Builds the client once and reuses it. If no context and listener are stored yet, it logs and
     * leaves the field null, and every caller treats that as failure.
     */
    private void initBillingClient() {
        if (billingClient==null){
            if (appContext==null||onGooglePayListener ==null){
                LogU.e("appContext ==null || onGooglePlayBillingResultListener == null");
                return;
            }
            LogCatU.i("billingClient create");
            // Turns on automatic service reconnection and pending purchases for one-time products;
            // every purchase result goes to purchasesUpdatedListener.
            billingClient= BillingClient
                    .newBuilder(appContext)
                    .setListener(purchasesUpdatedListener)
                    .enableAutoServiceReconnection()
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts().build())
                    .build();
        }
    }


    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
            //支付成功或者取消（包括未支付订单情况）的回调
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogU.i("billing r c "+billingResult.getResponseCode());
                    // An OK code with a list sends each purchase to handlePurchase and ends here.
                    // An OK code with a null list falls through to the failure branch below.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            LogU.d("purchase = "+purchase.toString());
                            LogCatU.i("purchases listener, had purchase, to handle and or update");

                            handlePurchase(purchase);
                        }
                        return;
                    }
                    // A cancel maps to onCancel; every other code, ITEM_ALREADY_OWNED included,
                    // maps to onFailed.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
                        if (onGooglePayListener !=null){
                            onGooglePayListener.onCancel();
                        }
                        LogCatU.i("purchases listener, user cancelling");
                    }else {
                        if (onGooglePayListener !=null){
                            onGooglePayListener.onFailed();
                        }
                        LogCatU.i("purchases listener, any other error");
                    }
                    // onFailed has already been sent at this point, and an already-owned item also
                    // schedules a query of owned purchases so the stuck purchase is reported
                    // again. Example: ITEM_ALREADY_OWNED gives onFailed now and, about 1500 ms
                    // later, onNeedUpdatePurchaseAndCreateOrder and onSuccess for the owned
                    // purchase if the client is ready by then.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                        LogU.d("已拥有该商品，则应调用检查历史有效订单接口, 将其上报验证并销单");
                        LogCatU.i("purchases listener, item already owned, handle it");
                        queryPurchasesAndHandleIt();
                    }
                }
            });
        }
    };

    /**
     * Receives owned purchases found by queryPurchases and reports each one the same way as a new
     * purchase.
     */
    private final PurchasesResponseListener purchasesResponseListener =new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchases) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogCatU.i("gpbh onQPRes, code = "+billingResult.getResponseCode()+"; lists = "+purchases.size());
                    // A non-OK code or an empty list produces no listener callback.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
                        for (Purchase purchase : purchases) {
                            LogCatU.i("gpbh onQPRes -- to handlePurchase(purchase) and or update");
                            handlePurchase(purchase);
                        }
                    }
                }
            });
        }
    };

    /**
     * Asks the listener to record the purchase and create an order, then signals success. With no
     * listener set, the purchase is not reported at all.
     */
    private void handlePurchase(Purchase purchase) {
        if (onGooglePayListener !=null){
            onGooglePayListener.onNeedUpdatePurchaseAndCreateOrder(purchase);
            onGooglePayListener.onSuccess();
        }
    }


    /**
     * 消费订单
     * @param purchase 购买实例
     */
    public void consumePurchase(final Purchase purchase,final String platOrderId) {
        LogU.d("验证成功，客户端开始销单......");
        LogCatU.i("consume start");
        // The consume request is keyed only by the purchase token.
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Only an OK result produces a callback, and it carries the original purchase and
        // platOrderId rather than the returned token. A failed consume produces no callback.
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult billingResult, final String purchaseToken) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogCatU.i("consume , on consume response");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            //消费成功
                            LogU.d("验证成功，客户端销单");
                            LogCatU.i("consume , consumed");
                            if (onGooglePayListener !=null){
                                onGooglePayListener.onConsumed(purchase,platOrderId);
                            }
                        }
                    }
                });



            }
        };
        // Checks only that a client exists, not that it is connected.
        if (isBillingClientNoNull()){
            billingClient.consumeAsync(params, consumeResponseListener);
        }
    }


    /**
     * Also rebuilds the client lazily, so after onActivityDestroy the next call recreates it from
     * the stored context and listener.
     */
    private boolean isBillingClientNoNull(){
        initBillingClient();
        return billingClient !=null;
    }

    /**
     * Returns readiness as it stands at the moment of the call. When the client is not ready it
     * starts a connection, but startConnection completes asynchronously, so this call still
     * returns false and only a later call can find the client ready.
     */
    private boolean isBillingClientNoNullAndConnectReady(){
        if (!isBillingClientNoNull()) {
            LogU.d("isBillingClientNoNullAndConnectReady() = false");
            LogCatU.w("billing is null !!!");
            return false;
        }
        if (!billingClient.isReady()){
            LogCatU.w("billing is not ready !!!");
            billingConnectToGooglePlay(new OnBillingConnectedListener() {
                @Override
                public void onSuccess() {
                    LogU.d("isBillingClientNoNullAndConnectReady() -- billingConnectToGooglePlay onSuccess");

                }

                @Override
                public void onFailed() {
                    LogU.d("isBillingClientNoNullAndConnectReady() -- billingConnectToGooglePlay onFailed");
                }
            });
        }
        boolean ready = billingClient.isReady();
        LogCatU.i("billing ready is = "+ready);
        return ready;
    }

    /**
     * 连接到GooglePlay
     */
    private void billingConnectToGooglePlay(final OnBillingConnectedListener onBillingConnectedListener) {
        // If no client can be built, onFailed is called at once; if the client is already
        // connected, onSuccess is called at once; otherwise the setup result is reported later.
        LogCatU.i("billing Connect...");

        if (!isBillingClientNoNull()) {
            if (onBillingConnectedListener != null) {
                onBillingConnectedListener.onFailed();
            }
            LogCatU.w("billingConnect... BillingClient is null");
            return;
        }
        if (billingClient.isReady()){
            if (onBillingConnectedListener != null) {
                onBillingConnectedListener.onSuccess();
            }
            LogCatU.w("billingConnect... BillingClient is ready");
            return;
        }
        LogCatU.i("billingConnect... start");
        // The setup result is reposted to the main thread. OK counts as connected and any other
        // code counts as failure.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogCatU.i("onBillingSetup -- Finished, billing Setup Result.getResponseCode() = "+billingResult.getResponseCode());

                        // 是否连接成功
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (onBillingConnectedListener !=null){
                                onBillingConnectedListener.onSuccess();
                            }
                        } else {
                            if (onBillingConnectedListener !=null){
                                onBillingConnectedListener.onFailed();
                            }
                        }
                    }
                });

            }

            @Override
            public void onBillingServiceDisconnected() {
                // Called directly rather than through mainHandler, and it can arrive after an
                // earlier onSuccess.
                LogU.e("onBillingServiceDisconnected onBillingService -- Disconnected");
                if (onBillingConnectedListener !=null){
                    onBillingConnectedListener.onFailed();
                }
            }

        });
    }

    /**
     * Readiness, lookup and launch failures reach the listener as onFailed. A successful launch
     * reports its result later through purchasesUpdatedListener.
     */
    public void startPay(Activity activity, String productID,String playerGUID) {
        LogCatU.i("gpbh start ");
        getProductDetailsThenStartGooglePay(activity,productID,playerGUID);
    }

    private void getProductDetailsThenStartGooglePay(final Activity activity, String productID, final String playerGUID) {
        LogCatU.i("gpbh q P");
        // When the client is not connected, this fails the payment and also starts a connection,
        // so a first attempt can fail and a retry succeed.
        if (!isBillingClientNoNullAndConnectReady()) {
            LogU.e("isBillingClientNoNullAndConnectReady == false");
            if (onGooglePayListener != null) {
                onGooglePayListener.onFailed();
            }
            return;
        }
        LogCatU.i("gpbh q P start...");
        // Wraps the single id in a list so that queryProduct can be reused.
        List<String> skuList = new ArrayList<>();
        skuList.add(productID);
        queryProduct(skuList, new OnQueryProductListener() {
            @Override
            public void onSuccess(List<ProductDetails> skuProductDetailsList) {
                LogCatU.i("gpbh queryProduct onSuccess");
                // queryProduct calls onSuccess only with a non-empty list, and only the first
                // details entry is bought.
                if (!skuProductDetailsList.isEmpty()) {
                    ProductDetails productDetails = skuProductDetailsList.get(0);
                    payLaunchBilling(activity, productDetails, playerGUID);
                }
            }

            @Override
            public void onFailed() {
                LogCatU.i("gpbh queryProduct onFailed");
                if (onGooglePayListener != null) {
                    onGooglePayListener.onFailed();
                }
            }
        });
    }


    /**
     * Posts to the main thread and checks readiness again before launching;
     * payLaunchBillingByProduct then repeats both the post and the check.
     */
    private void payLaunchBilling(final Activity activity, final ProductDetails googleProductDetail, final String playerGUID) {
        LogCatU.i("plb ...");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isBillingClientNoNullAndConnectReady()) {
                    LogU.e("queryProduct() isBillingClientNoNullAndConnectReady == false");
                    if (onGooglePayListener != null) {
                        onGooglePayListener.onFailed();
                    }
                    return;
                }
                LogCatU.i("plb start...");
                payLaunchBillingByProduct(activity, googleProductDetail, playerGUID);
            }
        });

    }

    private void payLaunchBillingByProduct(final Activity activity, final ProductDetails productDetails, final String playerGUID) {
        LogCatU.i("plbbp ...");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogU.d("plbbp productDetails = " + productDetails);
                if (!isBillingClientNoNullAndConnectReady()) {
                    LogU.w("plbbp isBillingClientNoNullAndConnectReady() = false");
                    if (onGooglePayListener != null) {
                        onGooglePayListener.onFailed();
                    }
                    return;
                }
                LogCatU.i("plbbp payLaunch...");
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        new ArrayList<>();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

                // The player GUID goes in the account id field and the world id from PayHelper
                // goes in the profile id field; the library returns both with the resulting
                // purchase.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(playerGUID)
                        .setObfuscatedProfileId(PayHelper.getInstance().getWorldId())
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                // OK only means the purchase screen was shown, and the outcome arrives later in
                // purchasesUpdatedListener. Any other code fails the payment right away.
                int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    LogU.d("payByBilling, responseCode = " + responseCode);
                    LogCatU.w("plbbp b r c not ok");
                    if (onGooglePayListener != null) {
                        onGooglePayListener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread, and a client that is not ready gives onFailed. The response is
     * reposted, success or failure is decided from the details list, and any unfetched products
     * are logged.
     */
    public void queryProduct(final List<String> productIdList, final OnQueryProductListener onQueryProductListener){
        LogCatU.i("query Product d ...");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isBillingClientNoNullAndConnectReady()) {
                    LogU.e("queryProduct() isBillingClientNoNullAndConnectReady == false");
                    if (onQueryProductListener!=null){
                        onQueryProductListener.onFailed();
                    }
                    return;
                }
                LogCatU.i("query Product d start...");
                // If queryProductDetailsAsync returns early, because its own readiness check fails
                // or the id list is null or empty, the library is never called and
                // onQueryProductListener gets neither callback.
                queryProductDetailsAsync(productIdList, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(final BillingResult billingResult, final QueryProductDetailsResult queryProductDetailsResult) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                executeProductDetailsResponse(billingResult, queryProductDetailsResult.getProductDetailsList(), onQueryProductListener);
                                executeUnfetchedProductResponse(billingResult, queryProductDetailsResult.getUnfetchedProductList());
                            }
                        });
                    }
                });
            }
        });
    }

    private void executeProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList, OnQueryProductListener onQueryProductListener) {
        // Success needs both an OK code and at least one details entry. For example, an OK code
        // with zero entries counts as failure.
        if (billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK&&!productDetailsList.isEmpty()) {
            LogCatU.i("gpbh onProductDetailsResponse ProductDetailsList have item");
            LogU.d("billingResult.getResponseCode() = "+billingResult.getResponseCode()+" ;  ProductDetailsList.size() = " + productDetailsList.size());
            //ProductDetailsList 获取成功
            if (onQueryProductListener !=null){
                onQueryProductListener.onSuccess(productDetailsList);
            }
        }else {
            //ProductDetailsList 获取失败
            LogU.e("Cant find skus by productIds ");
            if (onQueryProductListener !=null){
                onQueryProductListener.onFailed();
            }
        }
    }
    /**
     * Only logs the products the library could not return; it never changes the outcome sent to
     * the listener.
     */
    private void executeUnfetchedProductResponse(BillingResult billingResult, List<UnfetchedProduct> unfetchedProductList) {
        if (billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK&&!unfetchedProductList.isEmpty()) {
            LogCatU.w("gpbh UnfetchedProduct list have item");
            LogU.d("gpbh unfetchedProductList.size() = " + unfetchedProductList.size());
            for (UnfetchedProduct unfetchedProduct : unfetchedProductList) {
                LogU.d("gpbh unfetchedProduct = " + unfetchedProduct.toString());
            }
        }
    }

    /**
     * 获取商品详情
     */
    private void queryProductDetailsAsync(final List<String> skuList, ProductDetailsResponseListener productDetailsResponseListener) {
        // Both early returns skip the response listener entirely.
        if (!isBillingClientNoNullAndConnectReady()){
            LogU.e("queryProductDetailsAsync()  isBillingClientNoNullAndConnectReady == false");
            return;
        }
        if (skuList == null||skuList.isEmpty()) {
            LogU.w("queryProductDetailsAsync() --- skuList is null or Empty");
            return;
        }
        List<QueryProductDetailsParams.Product> listProduct = new ArrayList<>();
        for (final String sku : skuList) {
            // Every id is queried as a one-time (INAPP) product, so subscription ids are not
            // looked up.
            listProduct.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(listProduct).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    /**
     * The instance is created when SingleHolder is first initialised, which happens on the first
     * getInstance call.
     */
    private static class SingleHolder{
        private static final GooglePlayBillingHelper INSTANCE=new GooglePlayBillingHelper();
    }
    /***
     * 公共生命周期
     */
    public void onActivityCreate() {
        // Create, resume and login all schedule the same delayed query of owned purchases, so any
        // purchase still unconsumed is reported to the listener again each time.
        LogCatU.i("gpbh onActivityCreate");
        queryPurchasesAndHandleIt();
    }
    public void onActivityResume() {
        LogCatU.i("gpbh onActivityResume");
        queryPurchasesAndHandleIt();
    }
    public void onActivityDestroy() {
        LogCatU.i("gpbh onActivityDestroy");
        // Ends the connection and drops the client while keeping the context and listener, so
        // isBillingClientNoNull builds a new client on the next use.
        if (billingClient !=null){
            if (billingClient.isReady()){
                billingClient.endConnection();
            }
        }
        //防止内存泄露
        billingClient =null;
    }


    /**
     * 用户登录
     */
    public void onUserLogin() {
        LogCatU.i("gpbh onUserLogin");
        queryPurchasesAndHandleIt();
    }

    /**
     * Waits 1500 ms on the main thread, which gives a connection started at init time a chance to
     * finish. If the client is still not ready, queryPurchases starts a connection and skips this
     * round.
     */
    private void queryPurchasesAndHandleIt() {
        LogCatU.i("gpbh queryPurchasesAndHandleIt");
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryPurchases();
            }
        },1500);
    }


    /**
     * Queries owned one-time purchases only, and the results go to purchasesResponseListener.
     */
    private void queryPurchases() {
        if (!isBillingClientNoNullAndConnectReady()) {
            return;
        }
        LogCatU.i("gpbh queryPurchases");
        LogCatU.i("gpbh queryPurchasesByProduct -- start 6+");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams,purchasesResponseListener);
    }
}
