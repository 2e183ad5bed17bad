/*
 * Connects the app's payment layer to Google Play Billing: it builds one BillingClient, keeps a
 * connection flag up to date, and turns product queries, purchase flows, consumption and purchase
 * lookups into calls on a ZenPaymentListener. The host must call init before onCreate, because
 * onCreate builds the client from the stored activity and registers this object as the
 * purchase-update listener. Every public request after that goes through executeServiceRequest,
 * which runs the work at once when connected or reconnects first. Results arrive on asynchronous
 * billing callbacks and are passed to the listener as success code 0 or as an error JSON string;
 * purchases are wrapped in PurchaseDataGooglePlay.
 */
package com.brilano.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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
import com.brilano.paymentsmall.ZenPaymentChannelBase;
import com.brilano.paymentsmall.ZenPaymentChannelConfig;
import com.brilano.paymentsmall.ZenPaymentListener;
import com.brilano.paymentsmall.ZenPaymentPurchaseData;
import com.brilano.paymentsmall.ZenPaymentSkuData;
import com.brilano.paymentsmall.utils.ReceiptRecords;
import com.brilano.zensdk.ZenLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Google Play channel for the payment layer; also receives purchase updates from the billing
 * client, because onCreate passes this object to setListener.
 */
public class ZenPaymentChannelGooglePlay extends ZenPaymentChannelBase implements PurchasesUpdatedListener {
    static final int RC_REQUEST = 999;

    /**
     * Log tag shared by every Log call in this class and by the acknowledgement messages sent
     * through ZenLog.
     */
    public static String TAG = "ZenPaymentGooglePlay";

    /**
     * The init fields below are all set by init and read by later calls; onCreate and purchase
     * depend on m_activity being set first.
     */
    protected Activity m_activity;
    protected ZenPaymentListener m_listener;
    protected ZenPaymentChannelConfigGooglePlay m_config;
    protected String m_strPublicKey;
    protected String m_strAndroidId;
    /**
     * Receipt storage under the "googleplay_receipts" name; null until init runs.
     */
    protected ReceiptRecords m_receipts = null;

    /**
     * Created in onCreate and set back to null in onDestroy; every query, consume and acknowledge
     * call uses this client.
     */
    private BillingClient mBillingClient;
    /**
     * Written from the billing setup and disconnect callbacks and read by executeServiceRequest
     * and isPurchaseServiceValid; volatile so a write on one thread is seen by reads on another.
     */
    private volatile boolean mIsServiceConnected = false;
    /**
     * Set to true after the first product query that returns at least one product; it is never
     * reset to false.
     */
    protected boolean mReceivedProducts = false;
    /**
     * Purchase tokens whose consume request is still in progress. consume uses it to skip
     * duplicates, and each response removes its token. Created lazily on the first consume.
     */
    private Set<String> mTokensToBeConsumed;

    /**
     * The SKU of the most recent purchase attempt; onPurchasesUpdated uses it to look up the
     * existing order when Play answers ITEM_ALREADY_OWNED.
     */
    protected String m_strLastSku = "";

    public ZenPaymentChannelGooglePlay(){
        SetPaymentChannel(10000);
    }

    @Override
    public void init(ZenPaymentChannelConfig config, Activity activity, ZenPaymentListener listener) {
        // The cast fails with ClassCastException unless the caller passes a
        // ZenPaymentChannelConfigGooglePlay.
        m_config = (ZenPaymentChannelConfigGooglePlay)config;
        m_strPublicKey = m_config.google_public_key;
        m_strAndroidId = m_config.device_id;
        m_activity = activity;
        m_listener = listener;
        m_receipts = new ReceiptRecords(activity,"googleplay_receipts");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the billing client and starts connecting; pending one-time purchases must be
        // enabled when the client is built, or the builder rejects it.
        Log.d(TAG, "Google Play IAP plugin onCreate");
        // Any exception from building the client is only logged, so mBillingClient can stay null
        // and no error reaches the listener.
        try {
            PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts().build();
            mBillingClient = BillingClient.newBuilder(m_activity).setListener(this)
                    .enablePendingPurchases(pendingPurchasesParams).build();
            startServiceConnection();
        } catch (Exception e) {
            Log.e(TAG, "Error in setup Google InApp Billing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void startServiceConnection(){
        startServiceConnection(null,null);
    }

    public void startServiceConnection(final Runnable executeOnSuccess){
        startServiceConnection(executeOnSuccess,null);
    }

    /**
     * Starts an asynchronous connection. On OK it sets the flag and runs executeOnSuccess.
     * Otherwise it sends {"type":"connect","errorCode":code} to onError and runs executeOnFail.
     * Both runnables run on the billing callback, not on the caller's thread.
     */
    public void startServiceConnection(final Runnable executeOnSuccess, final Runnable executeOnFail) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult setupResult) {
                int responseCode = setupResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);

                // Only OK marks the service connected; any other setup code leaves the flag as it
                // was.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("type", "connect");
                        json.put("errorCode", responseCode);
                        m_listener.onError(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (executeOnFail != null) {
                        executeOnFail.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only clears the flag; the next executeServiceRequest call
                // reconnects.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Looks up owned purchases of the type that matches skuId and reports each one that contains
     * skuId as a successful purchase. onPurchasesUpdated calls it after ITEM_ALREADY_OWNED so the
     * caller still gets the existing order.
     */
    public void checkHistoryOrder(final String skuId){
        String productType = isSubscriptionSku(skuId) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        mBillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK
                            &&list!=null){
                            for(int i = 0;i<list.size();i++){
                                Purchase purchase = list.get(i);
                                // A purchase can hold several products, so matching uses contains
                                // instead of comparing only the first product.
                                if(purchase.getProducts().contains(skuId)){
                                    m_listener.onPurchaseFinished(0,CreatePurchase(purchase),"");
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Replays every owned one-time purchase through onPurchasesUpdated with a synthetic OK result.
     * Purchases that were never consumed, such as those interrupted before delivery, reach the
     * listener again as finished purchases. Pending ones are filtered out there.
     */
    public void checkOldOrders(){
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK
                                &&list!=null&&!list.isEmpty()){
                            // Reuses the normal update path so replayed purchases get the same
                            // PURCHASED filter and the same listener callback as new ones.
                            onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                                    list);
                        }
                    }
                });
    }

    /**
     * Single gate for billing work. When the connection failed, the runnable is dropped, because
     * this overload passes no failure action; the caller only hears about it through onError from
     * startServiceConnection.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }


    @Override
    public void onDestroy(){
        // The client is ended and released only if it reports ready; otherwise it is left as it
        // is.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * SKUs ending in ".sub" are treated as subscriptions: "gold.sub" gives true, while "gold" and
     * null give false.
     */
    private boolean isSubscriptionSku(String sku) {
        if (sku != null && sku.endsWith(".sub")) {
            return true;
        }
        return false;
    }

    @Override
    public void requestProducts(final String[] skuArray, final String extraInfo) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                checkOldOrders();

                // User query products information
                List<String> skuList = new ArrayList<> ();
                // One subscription SKU switches the whole query to the SUBS type. For ["coins",
                // "vip.sub"] both products are requested as SUBS, and a SKU that Play does not
                // list under that type is left out of the returned details.
                boolean needSubscription = false;
                for (int n=0;n<skuArray.length;++n){
                    skuList.add(skuArray[n]);

                    if (isSubscriptionSku(skuArray[n])) {
                        needSubscription = true;
                    }
                }

                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                if (needSubscription) {

                    // When subscriptions are not supported, the request ends at once with code 1
                    // and the fixed errorCode -10009, and no details query is sent.
                    if (!isSubscriptionsSupported()) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errorCode", -10009);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        m_listener.onReceiveProducts(1,null,json.toString(),extraInfo);
                        return;
                    }

                    for(int n = 0;n<skuList.size();n++){
                        products.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(skuList.get(n))
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build());
                    }
                } else {
                    for(int n = 0;n<skuList.size();n++){
                        products.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(skuList.get(n))
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
                    }
                }

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(products)
                                .build();
                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(final BillingResult billingResult,
                                                                 final QueryProductDetailsResult queryProductDetailsResult) {
                                // check billingResult
                                // process returned productDetailsList

                                List<ProductDetails> productDetails = queryProductDetailsResult.getProductDetailsList();

                                int responseCode = billingResult.getResponseCode();
                                // A non-OK code and an empty or null list are both failures. The
                                // empty case sends the response code, which can be OK (0) even
                                // though no products came back.
                                if ((responseCode != BillingClient.BillingResponseCode.OK)
                                        || (productDetails == null)
                                        || (productDetails.size() == 0)) {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("errorCode", responseCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    m_listener.onReceiveProducts(1,null,json.toString(),extraInfo);
                                    return;
                                }

                                // Each returned product is turned into one ZenPaymentSkuData. The
                                // order follows Play's response, not the order of skuArray.
                                mReceivedProducts = true;
                                List<ZenPaymentSkuData> skuDatas = new ArrayList<> ();
                                for(int n=0;n<productDetails.size();++n){
                                    ProductDetails productDetailsItem = productDetails.get(n);
                                    // Null for subscription products, whose price is their first
                                    // offer's first pricing phase.
                                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails =
                                            productDetailsItem.getOneTimePurchaseOfferDetails();
                                    // The price comes from the one-time offer. For subscriptions,
                                    // where that offer is null, it is the first pricing phase of
                                    // the first subscription offer: an offer with a free trial
                                    // followed by a paid phase would show the trial phase's
                                    // formatted price.
                                    ZenPaymentSkuData skuData = new ZenPaymentSkuData(
                                            productDetailsItem.getProductId(),
                                            productDetailsItem.getTitle(),
                                            oneTimePurchaseOfferDetails != null ? oneTimePurchaseOfferDetails.getFormattedPrice()
                                                    : productDetailsItem.getSubscriptionOfferDetails().get(0).getPricingPhases()
                                                    .getPricingPhaseList().get(0).getFormattedPrice(),
                                            productDetailsItem.getDescription()
                                    );
                                    skuDatas.add(skuData);
                                }
                                m_listener.onReceiveProducts(0, skuDatas,"",extraInfo);
                            }
                        });
            }
        });
    }

    @Override
    public void purchase(final String strSku) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                try {
                    // Stored before any query, so an ITEM_ALREADY_OWNED answer for this attempt
                    // can be matched back to this SKU.
                    m_strLastSku = strSku;


                    List<QueryProductDetailsParams.Product> products = new ArrayList<>();

                    if (isSubscriptionSku(strSku)) {
                        if (!isSubscriptionsSupported()) {
                            // Ends in the catch below, which reports code 1 with subErrType 1 and
                            // errorCode -10001.
                            throw new Exception("can't support subscription");
                        }
                        products.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(strSku)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build());
                    }else{
                        products.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(strSku)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
                    }

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(products)
                                    .build();
                    mBillingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(final BillingResult billingResult,
                                                                     final QueryProductDetailsResult queryProductDetailsResult) {
                                    // process returned productDetailsList

                                    List<ProductDetails> productDetails = queryProductDetailsResult.getProductDetailsList();

                                    // If the details query returns nothing, no flow is launched
                                    // and this method gives no callback.
                                    if(productDetails!=null&&productDetails.size()>0) {

                                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                        for(ProductDetails productDetailsParam : productDetails){
                                            BillingFlowParams.ProductDetailsParams.Builder params =
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetailsParam);
                                            // A subscription's flow needs an offer: its first.
                                            if (productDetailsParam.getSubscriptionOfferDetails() != null) {
                                                params.setOfferToken(productDetailsParam.getSubscriptionOfferDetails().get(0).getOfferToken());
                                            }
                                            productDetailsParamsList.add(params.build());
                                        }
                                        // Launch the billing flow
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .build();

                                        // launchBillingFlow runs inside the asynchronous callback,
                                        // outside the surrounding try, so exceptions here are not
                                        // turned into the -10001 purchase error.
                                        mBillingClient.launchBillingFlow(m_activity, billingFlowParams);
                                    }
                                }
                            });
                } catch (Exception e) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("subErrType", 1);
                        json.put("errorCode", -10001);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    m_listener.onPurchaseFinished(
                            1, CreatePurchase(null), json.toString());
                }
            }
        });
    }

    @Override
    public void consume(final String tokenToConsume) {
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(tokenToConsume)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // The token is recorded before the asynchronous request starts, so a second call made
        // before the response is already caught as a duplicate.
        mTokensToBeConsumed.add(tokenToConsume);

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                int responseCode = billingResult.getResponseCode();
                // Removed on success and on failure alike, so a failed consume can be retried with
                // the same token.
                mTokensToBeConsumed.remove(token);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    m_listener.onConsume(0, "");
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("errorCode", responseCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                m_listener.onConsume(1, json.toString());
            }
        };
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(tokenToConsume)
                                .build();

                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    /**
     * Reports all purchased (not pending) one-time items to onGetUnverifiedReceiptList. An empty
     * list is sent when there are none, and null with {"errorCode":code} when the query fails.
     */
    private void queryPurchasesAsyncINAPP() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            final List<ZenPaymentPurchaseData> tokenList = new ArrayList<>();
                            if(list!=null&&!list.isEmpty()){
                                for (int n = 0; n < list.size(); ++n) {

                                    // Pending purchases are left out until they move to PURCHASED.
                                    if(list.get(n).getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                                        tokenList.add(CreatePurchase(list.get(n)));
                                    }
                                }
                            }
                            m_listener.onGetUnverifiedReceiptList(tokenList, "");
                        } else {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("errorCode", billingResult.getResponseCode());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            m_listener.onGetUnverifiedReceiptList(null, json.toString());
                        }
                    }
                });
    }
    /**
     * Reports purchased subscriptions to onGetSubscriptionList and acknowledges any that are not
     * yet acknowledged. On failure it still sends a list, which is always empty in that case,
     * together with the error JSON.
     */
    private void queryPurchasesAsyncSUBS() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        mBillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        final List<ZenPaymentPurchaseData> purchaseList = new ArrayList<>();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {


                            if(list!=null&&!list.isEmpty()){
                                for (int n = 0; n < list.size(); ++n) {

                                    if(list.get(n).getPurchaseState()==Purchase.PurchaseState.PURCHASED){

                                        // The acknowledgement is sent without waiting. The
                                        // purchase joins the list whatever its result, and only
                                        // success is logged.
                                        if(!list.get(n).isAcknowledged()) {
                                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                    AcknowledgePurchaseParams.newBuilder()
                                                            .setPurchaseToken(list.get(n).getPurchaseToken())
                                                            .build();
                                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                                    new AcknowledgePurchaseResponseListener() {
                                                        @Override
                                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                            if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                                                ZenLog.print(TAG,"购买订阅确认成功");
                                                            }
                                                        }
                                                    });

                                        }

                                        purchaseList.add(CreatePurchase(list.get(n)));
                                    }
                                }
                            }
                        }
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            m_listener.onGetSubscriptionList(purchaseList, "");
                        } else {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("errorCode", billingResult.getResponseCode());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            m_listener.onGetSubscriptionList(purchaseList, json.toString());
                        }
                    }
                });
    }

    @Override
    public void getUnverifiedReceiptList() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                queryPurchasesAsyncINAPP();

                if (isSubscriptionsSupported()) {
                    queryPurchasesAsyncSUBS();
                }
            }
        });
    }

    @Override
    public void getRecentHistoryReceiptList() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                mBillingClient.queryPurchasesAsync(
                        queryPurchasesParams,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                int responseCode = billingResult.getResponseCode();
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    List<ZenPaymentPurchaseData> purchases = new ArrayList<>();
                                    for (Purchase purchase : list) {
                                        purchases.add(CreatePurchase(purchase));
                                    }
                                    m_listener.onGetRecentHistroyReceiptList(purchases, "");
                                }else {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("errorCode", responseCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    m_listener.onGetRecentHistroyReceiptList(null, json.toString());
                                }
                            }
                        });

            }
        });
    }

    @Override
    public ZenPaymentChannelConfig getConfig() {
        return m_config;
    }

    @Override
    public String getPaymentChannelName() {
        // The constant name under which this channel is known.
        return "GooglePlay";
    }

    /**
     * The lifecycle hooks below do nothing here; connection setup and teardown happen in onCreate
     * and onDestroy.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onNewIntent(Intent newIntent) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false: purchase results come through PurchasesUpdatedListener, not through
        // activity results.
        return false;
    }

    /**
     * Single place where billing purchases, or null for failures with no purchase, are wrapped for
     * the listener.
     */
    private ZenPaymentPurchaseData CreatePurchase(Purchase purchase) {
        return new PurchaseDataGooglePlay(purchase);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                // Pending purchases get no callback here; they are reported once a later update or
                // replay shows them as PURCHASED.
                if(purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {

                    // Only the first product decides whether to acknowledge, using the ".sub"
                    // suffix rule. One-time items are left for consume, which acknowledges them.
                    if (isSubscriptionSku(purchase.getProducts().get(0))&&!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            ZenLog.print(TAG, "购买订阅确认成功");
                                        }
                                    }
                                });
                    }
                    m_listener.onPurchaseFinished(0, CreatePurchase(purchase), "");
                }
            }
        } else {
            // When the item is already owned, the existing order is looked up and reported as a
            // success with code 0. The error callback below is still sent, so the listener sees
            // both.
            if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED&&!m_strLastSku.isEmpty()){
                checkHistoryOrder(m_strLastSku);
            }

            if (purchases != null) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);

                    JSONObject json = new JSONObject();
                    try {
                        json.put("subErrType", 1);
                        json.put("errorCode", billingResult.getResponseCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The billing response code is passed as the result code, for example
                    // USER_CANCELED gives 1, with subErrType 1 because a purchase is attached.
                    m_listener.onPurchaseFinished(billingResult.getResponseCode(), CreatePurchase(purchase), json.toString());
                }
            } else {
                JSONObject json = new JSONObject();
                try {
                    // subErrType 0 marks an error that came without any purchase object.
                    json.put("subErrType", 0);
                    json.put("errorCode", billingResult.getResponseCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                m_listener.onPurchaseFinished(billingResult.getResponseCode(), CreatePurchase(null), json.toString());
            }
        }
    }

    @Override
    public boolean isPurchaseServiceValid() {
        return mIsServiceConnected;
    }

    @Override
    public void reconnectService() {
        try {
            startServiceConnection(null);
        } catch (Exception e) {
            Log.e(TAG, "Error in reconnect Google InApp Billing: " + e.getMessage());
            e.printStackTrace();
            try {
                JSONObject json = new JSONObject();
                json.put("type", "connect");
                // A fixed error code of its own, kept separate from the setup response codes that
                // startServiceConnection sends with the same "connect" type.
                json.put("errorCode", -11001);
                m_listener.onError(json.toString());
            } catch (Exception e2) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isSubscriptionsSupported() {
        try {
            int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
            }
            return responseCode == BillingClient.BillingResponseCode.OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
