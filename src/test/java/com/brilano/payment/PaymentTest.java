/*
 * Exercises the payment channels as the engine sees them: calls go in through ZenSDKJNIBridge or
 * straight to a channel's store callbacks, and results come out as engine calls whose JSON
 * arguments the tests read with args. Under Robolectric no Play store answers, so the Google Play
 * channel starts disconnected. storeConnected flips its private connected flag by reflection, and
 * one test also swaps in a mocked BillingClient with scripted answers. The Amazon test builds its
 * own channel from a config and drives its purchasing listener with responses made by the IAP
 * builders. Recorded bridge calls are cleared before each test, so counts start at zero.
 */
package com.brilano.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.brilano.GameTestBase;
import com.brilano.paymentsmall.ZenPaymentChannelManager;
import com.brilano.paymentsmall.ZenPaymentChannelManagerConfig;
import com.brilano.paymentsmall.ZenPaymentListener;
import com.brilano.zensdk.ZenSDK;
import com.brilano.zensdk.ZenSDKJNIBridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import stubs.ShadowZenSDKJNIBridge;

public class PaymentTest extends GameTestBase {

    /**
     * Consumes the connection error that startup produced, then clears the recorded bridge calls
     * so each test counts only its own engine calls.
     */
    @Before
    public void startedWithoutStore() throws Exception {
        // the channel's onCreate connected: no store here answers "billing unavailable"
        engineCall("onError");
        ShadowZenSDKJNIBridge.calls.clear();
    }

    /**
     * The channel the manager made current at startup, which in these tests is the Google Play
     * one.
     */
    private static ZenPaymentChannelGooglePlay google() {
        return (ZenPaymentChannelGooglePlay) ZenPaymentChannelManager.getInstance().getCurrentChannel();
    }

    /**
     * Builds a Purchase from the JSON the billing library parses, which reads purchaseState 0 as
     * purchased and 4 as pending. Order id and token are derived from the product name so
     * assertions can tell purchases apart; every signature is sig-1.
     */
    private static Purchase purchase(String product, int state) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1-" + product + "\",\"productId\":\"" + product
                + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"tok-" + product + "\"}", "sig-1");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** What a successful setup leaves: the channel counts the store as connected. */
    private static void storeConnected(ZenPaymentChannelGooglePlay channel) throws Exception {
        // Sets the private flag directly, with no real connection behind it, so later requests
        // pass the channel's connected check and reach mBillingClient as it stands.
        Field connected = ZenPaymentChannelGooglePlay.class.getDeclaredField("mIsServiceConnected");
        connected.setAccessible(true);
        connected.set(channel, true);
    }

    @Test
    public void withoutTheStoreRequestsEndInTheConnectError() throws Exception {
        // A product query made while disconnected answers through onError rather than
        // onReceiveProducts, with the connect error type and the billing-unavailable code 3 from
        // the failed setup.
        ZenSDKJNIBridge.GetProductsInfo("[\"coins_1\"]", "shop");
        assertEquals("{\"type\":\"connect\",\"errorCode\":3}", args(engineCall("onError")).getString("error"));
        assertFalse(ZenSDKJNIBridge.isPurchaseServiceValid());
        // Reconnecting fails the same way, which brings the test's onError count to two.
        ZenSDKJNIBridge.reconnectService();
        engineCalls("onError", 2);
    }

    @Test
    public void deliveredPurchaseSucceedsAndIsConsumable() throws Exception {
        // Both purchases arrive in one OK update, yet only coins_1 is reported: the later check
        // for a single onPurchaseFinished shows that the pending coins_2 is held back.
        google().onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Arrays.asList(purchase("coins_1", 0), purchase("coins_2", 4)));
        JSONObject finished = args(engineCall("onPurchaseFinished"));
        assertEquals(0, finished.getInt("result"));
        JSONObject bought = finished.getJSONObject("purchase");
        assertEquals("GPA.1-coins_1", bought.getString("purchaseId"));
        assertEquals("sig-1", bought.getString("signature"));
        assertEquals("coins_1", bought.getString("productId"));
        // The receipt field holds the purchase's original JSON, so its token can be read back out.
        assertEquals("tok-coins_1", new JSONObject(bought.getString("receipt")).getString("purchaseToken"));

        // while the store is away a consume waits for it, and the same token is not asked twice
        ZenSDKJNIBridge.Consume("tok-coins_1");
        ZenSDKJNIBridge.Consume("tok-coins_1");
        engineCall("onError");
        // Gives any second consume or error time to arrive before the counts are checked; exactly
        // one error and still one purchase-finished call must remain.
        Thread.sleep(100);
        assertEquals(1, engineCalls("onError", 1).size());
        assertEquals(1, engineCalls("onPurchaseFinished", 1).size());

        storeConnected(google());
        // A fresh token now reaches the real client, which has never connected, so onConsume
        // reports failure with SERVICE_DISCONNECTED.
        ZenSDKJNIBridge.Consume("tok-coins_3");
        JSONObject consumed = args(engineCall("onConsume"));
        assertEquals(1, consumed.getInt("result"));
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                new JSONObject(consumed.getString("error")).getInt("errorCode"));
    }

    @Test
    public void subscriptionIdsTakeTheSubscriptionPath() throws Exception {
        storeConnected(google());
        // With the flag set but the real client behind it, buying the subscription id fails with
        // the channel's own error code.
        ZenSDKJNIBridge.Purchase("vip.sub");
        JSONObject finished = args(engineCall("onPurchaseFinished"));
        assertEquals(1, finished.getInt("result"));
        assertEquals(-10001, new JSONObject(finished.getString("error")).getInt("errorCode"));

        // A list that mixes a consumable and a subscription fails as a whole, and extraInfo comes
        // back unchanged in the reply.
        ZenSDKJNIBridge.GetProductsInfo("[\"coins_1\",\"vip.sub\"]", "shop");
        JSONObject products = args(engineCall("onReceiveProducts"));
        assertEquals(1, products.getInt("result"));
        assertEquals(-10009, new JSONObject(products.getString("error")).getInt("errorCode"));
        assertEquals("shop", products.getString("extraInfo"));
    }

    @Test
    public void subscriptionsAreListedBoughtWithTheirOfferAndTheirListsFailureReadsAsFailure() throws Exception {
        // The mock stands in for mBillingClient: it reports subscriptions as supported and answers
        // queries synchronously through the listener argument.
        BillingClient store = mock(BillingClient.class);
        when(store.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)).thenReturn(result(BillingClient.BillingResponseCode.OK));
        // ProductDetails has no public constructor; the private one parses the same JSON the store
        // would send, here with one weekly base plan, offer token offer-1 and a single pricing
        // phase.
        Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
        details.setAccessible(true);
        final ProductDetails vip = details.newInstance("{\"productId\":\"vip.sub\",\"type\":\"subs\",\"title\":\"VIP\","
                + "\"name\":\"VIP\",\"description\":\"Weekly VIP\",\"subscriptionOfferDetails\":[{\"basePlanId\":\"weekly\","
                + "\"offerIdToken\":\"offer-1\",\"offerTags\":[],\"pricingPhases\":[{\"priceAmountMicros\":4990000,"
                + "\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\",\"billingPeriod\":\"P1W\",\"recurrenceMode\":1}]}]}");
        doAnswer(query -> {
            ((ProductDetailsResponseListener) query.getArgument(1)).onProductDetailsResponse(result(BillingClient.BillingResponseCode.OK),
                    QueryProductDetailsResult.create(Collections.singletonList(vip), Collections.<UnfetchedProduct>emptyList()));
            return null;
        }).when(store).queryProductDetailsAsync(any(), any());
        // The purchase query fails with ERROR, which the subscription list has to report as a
        // failure rather than as an empty success.
        doAnswer(query -> {
            ((PurchasesResponseListener) query.getArgument(1)).onQueryPurchasesResponse(
                    result(BillingClient.BillingResponseCode.ERROR), Collections.<Purchase>emptyList());
            return null;
        }).when(store).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
        Field client = ZenPaymentChannelGooglePlay.class.getDeclaredField("mBillingClient");
        client.setAccessible(true);
        client.set(google(), store);
        storeConnected(google());

        ZenSDKJNIBridge.GetProductsInfo("[\"vip.sub\"]", "shop");
        JSONObject products = args(engineCall("onReceiveProducts"));
        assertEquals(0, products.getInt("result"));
        // The price shown is the formatted price of the offer's pricing phase.
        assertEquals("$4.99", products.getJSONArray("products").getJSONObject(0).getString("price"));

        ZenSDKJNIBridge.Purchase("vip.sub");
        ArgumentCaptor<BillingFlowParams> flow = ArgumentCaptor.forClass(BillingFlowParams.class);
        verify(store).launchBillingFlow(any(), flow.capture());
        // the billing library's own check of a flow, the first that launchBillingFlow makes of it
        Method check = BillingFlowParams.class.getDeclaredMethod("zzd");
        check.setAccessible(true);
        // An OK from this check means the flow the channel built for the subscription passes the
        // library's own validation.
        assertEquals(BillingClient.BillingResponseCode.OK, ((BillingResult) check.invoke(flow.getValue())).getResponseCode());

        ZenSDKJNIBridge.GetUnverifiedReceiptList();
        // The mocked ERROR on the purchase query comes back as result 1 on onGetSubscriptionList.
        assertEquals(1, args(engineCall("onGetSubscriptionList")).getInt("result"));
    }

    @Test
    public void itemAlreadyOwnedFallsBackToTheLastProductAskedFor() throws Exception {
        final List<String> historyChecked = new ArrayList<>();
        // Overriding checkHistoryOrder records which product a history lookup would run for,
        // without touching any store.
        ZenPaymentChannelGooglePlay channel = new ZenPaymentChannelGooglePlay() {
            @Override
            public void checkHistoryOrder(String skuId) {
                historyChecked.add(skuId);
            }
        };
        channel.init(new ZenPaymentChannelConfigGooglePlay(), main, new ZenPaymentListener());
        // ITEM_ALREADY_OWNED with a null purchase list and no remembered product triggers no
        // lookup.
        channel.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals(Collections.emptyList(), historyChecked);

        // m_strLastSku holds the product last asked for; once it is set, the same response looks
        // up that product's history.
        channel.m_strLastSku = "coins_1";
        channel.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals(Collections.singletonList("coins_1"), historyChecked);
        // Both responses report to the engine; the second carries the response code as its result,
        // with subErrType 0.
        JSONObject finished = args(engineCalls("onPurchaseFinished", 2).get(1));
        assertEquals(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, finished.getInt("result"));
        assertEquals(0, new JSONObject(finished.getString("error")).getInt("subErrType"));
    }

    @Test
    public void amazonResponsesReachTheEngine() throws Exception {
        ZenPaymentChannelConfigAmazon amazonConfig = new ZenPaymentChannelConfigAmazon();
        // The config names the channel class to create and marks it selected, so after onCreate
        // the manager's current channel is the Amazon one.
        amazonConfig.channel_class_name = ZenPaymentChannelAmazon.class.getName();
        amazonConfig.selected = true;
        ZenPaymentChannelManagerConfig config = new ZenPaymentChannelManagerConfig();
        config.activity = main;
        config.channels.add(amazonConfig);
        ZenSDK.AddPaymentChannelsFromConfig(config);
        ZenPaymentChannelManager.getInstance().onCreate(null);
        // The test calls the listener directly, as the Amazon client would when it delivers
        // responses.
        ZenPaymentChannelAmazon.AmazonPurchasingListener store =
                ((ZenPaymentChannelAmazon) ZenPaymentChannelManager.getInstance().getCurrentChannel()).m_amazonListener;
        UserData user = new UserDataBuilder().setUserId("u-1").setMarketplace("US").build();

        // A successful response with an uncanceled receipt gives result 0, with the receipt id as
        // purchaseId and the sku as productId.
        store.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL).setUserData(user)
                .setReceipt(receipt("r-1", null)).build());
        JSONObject bought = args(engineCall("onPurchaseFinished"));
        assertEquals(0, bought.getInt("result"));
        assertEquals("r-1", bought.getJSONObject("purchase").getString("purchaseId"));
        assertEquals("coins_1", bought.getJSONObject("purchase").getString("productId"));

        store.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL).setUserData(user)
                .setReceipt(receipt("r-2", new Date())).build());
        // A canceled receipt and each of these four statuses all finish with result 2, which is
        // checked over calls 2 to 6.
        for (PurchaseResponse.RequestStatus status : Arrays.asList(PurchaseResponse.RequestStatus.ALREADY_PURCHASED,
                PurchaseResponse.RequestStatus.INVALID_SKU, PurchaseResponse.RequestStatus.FAILED,
                PurchaseResponse.RequestStatus.NOT_SUPPORTED)) {
            store.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId())
                    .setRequestStatus(status).setUserData(user).build());
        }
        List<String> finished = engineCalls("onPurchaseFinished", 6);
        for (String call : finished.subList(1, 6)) {
            assertEquals(2, args(call).getInt("result"));
        }

        // Only sku, title, price and description reach the engine, so product type and icon URL
        // are dropped; the string comparison also fixes the key order.
        store.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL)
                .setUnavailableSkus(Collections.<String>emptySet())
                .setProductData(Collections.singletonMap("coins_1", new ProductBuilder().setSku("coins_1")
                        .setProductType(ProductType.CONSUMABLE).setTitle("Coins").setPrice("$0.99")
                        .setDescription("100 coins").setSmallIconUrl("https://x.test/i.png").build())).build());
        JSONObject product = args(engineCall("onReceiveProducts")).getJSONArray("products").getJSONObject(0);
        assertEquals("{\"sku\":\"coins_1\",\"title\":\"Coins\",\"price\":\"$0.99\",\"description\":\"100 coins\"}",
                product.toString());

        // Of the two receipts only the uncanceled r-3 is listed; the canceled r-4 is reported
        // instead as a seventh onPurchaseFinished with result 2.
        store.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setUserData(user)
                .setReceipts(Arrays.asList(receipt("r-3", null), receipt("r-4", new Date()))).setHasMore(false).build());
        JSONObject unverified = args(engineCall("onGetUnverifiedReceiptList"));
        assertEquals(1, unverified.getJSONArray("purchases").length());
        assertEquals("r-3", unverified.getJSONArray("purchases").getJSONObject(0).getString("purchaseId"));
        assertEquals(2, args(engineCalls("onPurchaseFinished", 7).get(6)).getInt("result"));
    }

    /**
     * A null cancel date gives a live receipt and any date gives a canceled one; every receipt is
     * for the consumable coins_1.
     */
    private static Receipt receipt(String id, Date canceled) {
        return new ReceiptBuilder().setReceiptId(id).setSku("coins_1").setProductType(ProductType.CONSUMABLE)
                .setPurchaseDate(new Date()).setCancelDate(canceled).build();
    }
}
