/*
 * Connects the shared payment channel interface to the Amazon Appstore in-app purchasing SDK.
 * Calls such as requestProducts, purchase and getUnverifiedReceiptList only start asynchronous SDK
 * requests. Each result comes back through the inner purchasing listener, which turns Amazon
 * products and receipts into ZenPaymentSkuData and PurchaseDataAmazon objects and hands them to
 * the ZenPaymentListener given to init. init must run before onCreate, because onCreate registers
 * the listener object that init builds; onStart then fetches the user id and any pending receipts.
 * The user id saved from that response becomes the owner of a purchase receipt that arrives
 * without one.
 */
package com.brilano.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.amazon.device.drm.LicensingService;
import com.amazon.device.drm.model.AppstoreSDKModes;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.brilano.paymentsmall.ZenPaymentChannelBase;
import com.brilano.paymentsmall.ZenPaymentChannelConfig;
import com.brilano.paymentsmall.ZenPaymentListener;
import com.brilano.paymentsmall.ZenPaymentPurchaseData;
import com.brilano.paymentsmall.ZenPaymentSkuData;
import com.brilano.paymentsmall.utils.ReceiptRecords;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZenPaymentChannelAmazon extends ZenPaymentChannelBase {
    public static String TAG = "ZenPaymentChannelAmazon";
    protected ZenPaymentListener m_listener;
    protected Activity m_activity;
    protected ReceiptRecords m_receipts = null;

    /**
     * Created when the channel object is constructed, so it posts to the Looper of the
     * constructing thread; requestProducts relies on it to issue the product query there.
     */
    protected Handler m_handler = new Handler();

    protected ZenPaymentChannelConfigAmazon m_config;
    /**
     * True only when the Appstore SDK reports a mode other than SANDBOX, as set in onCreate;
     * requestProducts only logs when it is false.
     */
    protected boolean mSetupDone = false;
    AmazonPurchasingListener m_amazonListener;
    String m_strAndroidId;
    /**
     * Filled by onUserDataResponse and used as the owner of a successful purchase whose response
     * has no user id; it stays null until that response arrives.
     */
    String m_strCurrentUser;
    String m_strCurrentMarketplace;
    /**
     * Becomes true after the first successful product query and is not reset anywhere in this
     * class; IsValid reports it.
     */
    boolean mReceivedProducts = false;

    public ZenPaymentChannelAmazon() {
        SetPaymentChannel(10001);
    }
    public void init(ZenPaymentChannelConfig config, Activity activity, ZenPaymentListener listener) {
        // The cast requires callers to pass the Amazon-specific config; any other subtype throws
        // ClassCastException here.
        m_config = (ZenPaymentChannelConfigAmazon)config;
        m_strAndroidId = m_config.device_id;
        m_activity = activity;
        m_listener = listener;

        m_receipts = new ReceiptRecords(activity, "amazon_receipts");
        // Built here rather than in onCreate, so the listener object already exists when onCreate
        // registers it with the SDK.
        m_amazonListener = new AmazonPurchasingListener(m_listener);
    }
    public String getPaymentChannelName() { return null; }
    public ZenPaymentChannelConfig getConfig() { return null; }
    public boolean IsValid() { return mReceivedProducts; }
    public String GetTitle() { return "Amazon App Store"; }

    /**
     * Receives every asynchronous SDK callback and translates it for the shared listener. As a
     * non-static inner class it reads and writes the outer channel's fields directly, so the
     * assignment in its constructor sets the outer m_listener.
     */
    protected class AmazonPurchasingListener implements PurchasingListener {
        public AmazonPurchasingListener(ZenPaymentListener listener) {
            m_listener = listener;
        }

        /**
         * Stores the user id and marketplace on success; on FAILED or NOT_SUPPORTED it only logs,
         * so any earlier values stay in place.
         */
        @Override
        public void onUserDataResponse(final UserDataResponse response) {
            Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId() +
                    ") userIdRequestStatus: " + response.getRequestStatus() + ")");

            final UserDataResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    // Remember the current user and marketplace
                    m_strCurrentUser= response.getUserData().getUserId();
                    m_strCurrentMarketplace = response.getUserData().getMarketplace();

                    Log.d(TAG, "onUserDataResponse: get user id (" + m_strCurrentUser +
                            ", marketplace (" + m_strCurrentMarketplace + ") ");
                    break;

                case FAILED:
                case NOT_SUPPORTED:
                    Log.d(TAG, "onUserDataResponse failed, status code is " + status);
                    break;
            }
        }

        /**
         * Reports the products included in the ProductDataResponse to the listener.
         *
         * @param response ProductDataResponse contains the requested product
         * data from
         *            the Amazon Appstore
         */
        @Override
        public void onProductDataResponse(final ProductDataResponse response) {

            final ProductDataResponse.RequestStatus status = response.getRequestStatus();
            Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

            switch (status) {
                case SUCCESSFUL:
                    Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                    // Unavailable SKUs are only logged; they never appear in the list sent to the
                    // listener.
                    final Set<String> unavailableSkus = response.getUnavailableSkus();
                    if (! unavailableSkus.isEmpty())
                    {
                        Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                        for (String sku : unavailableSkus)
                            Log.v(TAG, "Unavailable SKU:" + sku);
                    }

                    final Map<String, Product> productData = response.getProductData();
                    for (String key : productData.keySet()) {
                        Product product = productData.get(key);
                        Log.v(TAG, String.format("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                                product.getTitle(), product.getProductType(), product.getSku(),
                               product.getPrice(), product.getDescription()));
                    }

                    // Converts each returned product into a ZenPaymentSkuData with its SKU, title,
                    // price and description; the map's iteration order decides the list order, and
                    // an empty map still yields an empty list reported as success.
                    List<ZenPaymentSkuData> skuDataList = new ArrayList<ZenPaymentSkuData>();
                    Iterator<Map.Entry<String, Product>> it = productData.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Product> pair = it.next();
                        Log.d(TAG, "onQueryInventoryFinished: sku:" + pair.getKey());
                        Product product = pair.getValue();
                        skuDataList.add(new ZenPaymentSkuData(product.getSku(), product.getTitle(),
                                product.getPrice(), product.getDescription()));
                    }

                    // Reports code 0 with the list before marking the channel valid, so IsValid
                    // still returns false while the listener runs.
                    m_listener.onReceiveProducts(0, skuDataList, "", "");
                    mReceivedProducts = true;

                    break;

                // Both failure statuses report code 1 with a null list, and mReceivedProducts
                // keeps its previous value.
                case FAILED:
                    Log.i(TAG, "onProductDataResponse: failed, should retry request");
                    m_listener.onReceiveProducts(1, null, "", "");
                    break;

                case NOT_SUPPORTED:
                    Log.d(TAG, "onProductDataResponse: not supported, should retry request");
                    m_listener.onReceiveProducts(1, null, "", "");
                    break;
            }

        }

        /**
         * Collects the non-canceled receipts and hands them to the listener as unverified.
         */
        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
            final String userId = response.getUserData().getUserId();
            final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
            Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                    + ") purchaseUpdatesResponseStatus (" + status + ") userId (" + userId + ")");

            switch (status) {
                case SUCCESSFUL:
                    Log.d(TAG, "receipts count: " + response.getReceipts().size());

                    String strReceiptId = response.getRequestId().toString();
                    List<ZenPaymentPurchaseData> purchaseDataList = new ArrayList<ZenPaymentPurchaseData>();
                    // Each canceled receipt is reported at once through onPurchaseFinished with
                    // code 2. The others are wrapped with the response's user id and collected for
                    // a single batch call.
                    for (final Receipt receipt : response.getReceipts()) {

                        Log.d(TAG, "onPurchaseUpdatesResponse receipt request id:" + receipt.getReceiptId());
                        if (receipt.isCanceled()) {
                            Log.i(TAG, "Canceled receipt: " + strReceiptId);
                            m_listener.onPurchaseFinished(2, new PurchaseDataAmazon(null), "receipt canceled");
                        } else {
                            ReceiptData receiptData = new ReceiptData(userId, receipt);
                            purchaseDataList.add(new PurchaseDataAmazon(receiptData));
                        }
                    }

                    // Called even when every receipt was canceled, in which case the list is
                    // empty.
                    m_listener.onGetUnverifiedReceiptList(purchaseDataList, "");

                    // Further pages are fetched with reset set to false, so the SDK continues past
                    // the receipts it has already returned; each page comes back to this method
                    // and produces its own onGetUnverifiedReceiptList call.
                    if (response.hasMore()) {
                        PurchasingService.getPurchaseUpdates(false);
                    }

                    break;
                // Failure statuses only log here; the listener is not called.
                case FAILED:
                    Log.d(TAG, "onProductDataResponse: failed, should retry request");
                    break;
                case NOT_SUPPORTED:
                    Log.d(TAG, "onProductDataResponse: not supported, should retry request");
                    break;
            }
        }

        /**
         * Each status reaches the listener once. A non-canceled success gets code 0 with the
         * receipt. Cancellation and every other status get code 2, a PurchaseDataAmazon built from
         * null, and a reason text.
         */
        @Override
        public void onPurchaseResponse(final PurchaseResponse response) {
            final PurchaseResponse.RequestStatus status = response.getRequestStatus();
            Log.d(TAG, "onPurchaseResponse status " + status);

            switch (status) {
                case SUCCESSFUL:
                    final String userId = response.getUserData().getUserId();
                    final String requestId = response.getRequestId().toString();

                    final Receipt receipt = response.getReceipt();
                    Log.d(TAG, "onPurchaseResponse: requestId (" + requestId
                            + ") userId (" + userId + ") purchaseRequestStatus (" + status + ") sku (" + receipt.getSku() + ")");
                    Log.d(TAG, "onPurchaseResponse: userInfo:" + response.getUserData().toJSON());

                    if (receipt.isCanceled()) {
                        Log.i(TAG, "Canceled receipt: " + requestId);
                        m_listener.onPurchaseFinished(2, new PurchaseDataAmazon(null), "receipt canceled");
                    } else {
                        // ReceiptData copies the user id, receipt id and SKU from the response. An
                        // empty or null user id is replaced by the one saved in
                        // onUserDataResponse, which is still null if that response has not
                        // arrived.
                        ReceiptData receiptData = new ReceiptData(response);
                        if (receiptData.userId == null || receiptData.userId.isEmpty())
                            receiptData.userId = m_strCurrentUser;
                        m_listener.onPurchaseFinished(0, new PurchaseDataAmazon(receiptData), "");
                    }

                    break;
                case ALREADY_PURCHASED:
                    Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                    m_listener.onPurchaseFinished(2, new PurchaseDataAmazon(null), "purchase already purchased");
                    break;
                case INVALID_SKU:
                    Log.d(TAG, "onPurchaseResponse: invalid SKU!");
                    m_listener.onPurchaseFinished(2, new PurchaseDataAmazon(null), "purchase invalid SKU");
                    break;
                case FAILED:
                    Log.d(TAG, "onPurchaseResponse: failed");
                    m_listener.onPurchaseFinished(2, new PurchaseDataAmazon(null), "purchase failed");
                    break;
                case NOT_SUPPORTED:
                    Log.d(TAG, "onPurchaseResponse: not supported");
                    m_listener.onPurchaseFinished(2, new PurchaseDataAmazon(null), "purchase not supported");
                    break;
                default:
                    m_listener.onPurchaseFinished(2, new PurchaseDataAmazon(null), "");
                    break;
            }
        }
    }

    /* For activity life cycle callback */
    public void onCreate(Bundle bundle) {
        /**
         * Register the PurchasingListener with the Amazon Appstore SDK so
         * that it can deliver in-app purchasing events to this channel.
         */
        PurchasingService.registerListener(m_activity.getApplicationContext(),
                m_amazonListener);
        // Setup counts as done only outside sandbox mode. For example, when getAppstoreSDKMode
        // returns the SANDBOX name, mSetupDone becomes false.
        mSetupDone = !AppstoreSDKModes.SANDBOX.name().equals(LicensingService.getAppstoreSDKMode());
        Log.i(TAG, "onCreate: sandbox mode is:" + AppstoreSDKModes.SANDBOX.name().equals(LicensingService.getAppstoreSDKMode()));
    }
    public void onStart() {
        // Request the current user's data and any pending receipts
        Log.d(TAG, "onStart: call getUserData");
        // Both calls are asynchronous, and their results arrive in onUserDataResponse and
        // onPurchaseUpdatesResponse. Pending receipts are therefore delivered again each time the
        // activity starts.
        PurchasingService.getUserData();
        Log.d(TAG, "onStart: getPurchaseUpdates");
        PurchasingService.getPurchaseUpdates(false);
    }

    public void onResume() {

    }
    public void onPause() {

    }
    public void onStop() {

    }
    public void onDestroy() {

    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * Always returns false, reporting the result as not handled by this channel.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }


    public void requestProducts(final String[] skuArray, final String itemType) {
        if (!mSetupDone) {
            Log.e(TAG, "Not setup done, Amazon");
        }

        Log.e(TAG, "RequestProducts");
        // The query runs on m_handler's thread, and its results arrive in onProductDataResponse.
        // Copying into a HashSet drops repeated SKUs, so {"a","b","a"} requests two products. A
        // null array throws when the posted task runs, not at this call.
        m_handler.post(new Runnable() {
            public void run() {
                Set<String> productSkus = new HashSet<String>();
                for (int i=0; i < skuArray.length; i++) {
                    productSkus.add(skuArray[i]);
                }

                PurchasingService.getProductData(productSkus);
            }
        });
    }

    public void purchase(final String sku) {
        // Only starts the purchase: the returned request id is logged, and the outcome arrives
        // later in onPurchaseResponse.
        final String requestId = PurchasingService.purchase(sku).toString();

        Log.v(TAG, "New request " + requestId + " for purchase sku: " + sku);
    }

    public void consume(final String strReceiptId) {
        Log.e(TAG, "amazon consume: " + strReceiptId);
        // Marks the receipt as fulfilled with the SDK; the argument must be an Amazon receipt id
        // such as ReceiptData.receiptId.
        PurchasingService.notifyFulfillment(strReceiptId, FulfillmentResult.FULFILLED);
    }

    public void getUnverifiedReceiptList() {
        // Results arrive asynchronously in onPurchaseUpdatesResponse, which reports them through
        // onGetUnverifiedReceiptList.
        PurchasingService.getPurchaseUpdates(false);
    }

    /**
     * Holds the fields taken from an Amazon receipt. Both filling constructors set receiptData to
     * the receipt id, and the no-argument constructor leaves every field null.
     */
    public class ReceiptData {
        public String userId;
        public String receiptId;
        public String sku;

        public String receiptData;

        ReceiptData(final PurchaseResponse response) {
            userId = response.getUserData().getUserId();
            receiptId = response.getReceipt().getReceiptId();
            sku = response.getReceipt().getSku();

            receiptData = receiptId;
        }

        ReceiptData() {
        }

        /**
         * Used for purchase-update receipts, whose user id comes from the enclosing response
         * rather than from the receipt itself.
         */
        ReceiptData(final String strUserId, Receipt receipt) {
            userId = strUserId;
            receiptId = receipt.getReceiptId();
            sku = receipt.getSku();

            receiptData = receiptId;
        }

        public String getReceiptId() {
            return  receiptId;
        }
    }
}
