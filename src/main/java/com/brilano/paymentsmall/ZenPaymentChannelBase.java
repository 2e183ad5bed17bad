/*
 * Abstract base that every store channel extends. The manager creates it by class name and calls
 * init once with its config, activity and listener. It then forwards lifecycle events and the
 * engine's product, purchase and consume requests to it.
 */
package com.brilano.paymentsmall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A payment channel (a store). Results go to the ZenPaymentListener given to init.
 */
public abstract class ZenPaymentChannelBase {
    private int mPaymentChannel;

    public void SetPaymentChannel(int paymentChannel) {
        mPaymentChannel = paymentChannel;
    }

    public abstract void init(ZenPaymentChannelConfig config, Activity activity, ZenPaymentListener listener);

    public abstract ZenPaymentChannelConfig getConfig();

    public abstract String getPaymentChannelName();

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    /**
     * Returning true claims the result, and the manager then stops offering it to later channels.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void requestProducts(String[] skuArray, String extraInfo);

    public abstract void purchase(String sku);

    public abstract void consume(String purchaseId);

    public abstract void getUnverifiedReceiptList();

    /** Channels without a purchase history report none. */
    public void getRecentHistoryReceiptList() {
    }

    /** Channels without a connection to keep are always valid. */
    public boolean isPurchaseServiceValid() {
        return true;
    }

    /**
     * Does nothing by default; a channel with a connection to restore overrides it.
     */
    public void reconnectService() {
    }

    public boolean isSubscriptionsSupported() {
        // Subscriptions are off unless a channel overrides this.
        return false;
    }
}
