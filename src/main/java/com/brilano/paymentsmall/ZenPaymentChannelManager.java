/*
 * A single shared manager builds store channels by reflection from a config. It keeps all of them
 * for lifecycle forwarding and keeps one current channel for the engine's payment requests. Every
 * channel gets the same listener, so results from any channel reach the engine the same way.
 * createChannelsFromConfig must run first: until then the list is empty and every routed request
 * does nothing.
 */
package com.brilano.paymentsmall;

import android.content.Intent;
import android.os.Bundle;

import com.brilano.zensdk.ZenLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the configured payment channels, runs them with the activity's lifecycle and routes the
 * engine's payment calls to the selected one. Results reach the engine through ZenPaymentListener.
 */
public class ZenPaymentChannelManager {
    private static final String TAG = "ZenPaymentChannelManager";
    private static final ZenPaymentChannelManager sInstance = new ZenPaymentChannelManager();
    /**
     * Handed to every channel in init; it holds no per-channel state.
     */
    private final ZenPaymentListener mListener = new ZenPaymentListener();
    private final List<ZenPaymentChannelBase> mChannels = new ArrayList<>();
    /**
     * Null until a channel is created; each payment call checks it and does nothing while it is
     * null.
     */
    private ZenPaymentChannelBase mCurrentChannel;

    public static ZenPaymentChannelManager getInstance() {
        return sInstance;
    }

    public ZenPaymentChannelBase getCurrentChannel() {
        return mCurrentChannel;
    }

    /** Replaces the channels; the selected one (else the first) serves the engine. */
    public void createChannelsFromConfig(ZenPaymentChannelManagerConfig config) {
        // Clearing first makes a second config replace the channels rather than add to them.
        mChannels.clear();
        mCurrentChannel = null;
        for (ZenPaymentChannelConfig channelConfig : config.channels) {
            try {
                // The class needs an accessible no-argument constructor and must extend
                // ZenPaymentChannelBase; otherwise the exception is caught below and the channel
                // is skipped.
                ZenPaymentChannelBase channel = (ZenPaymentChannelBase) Class.forName(channelConfig.channel_class_name)
                        .getDeclaredConstructor().newInstance();
                channel.init(channelConfig, config.activity, mListener);
                mChannels.add(channel);
                // The first created channel is taken as a fallback, and a later selected one
                // replaces it. With two selected channels the last one wins: if A and B are both
                // selected, B ends up current.
                if (channelConfig.selected || mCurrentChannel == null) {
                    mCurrentChannel = channel;
                }
            } catch (Exception e) {
                // A failure in creating or initializing a channel skips only that channel; the
                // loop goes on.
                ZenLog.print(TAG, "can't create payment channel " + channelConfig.channel_class_name + ": " + e);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        for (ZenPaymentChannelBase channel : mChannels) {
            channel.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for (ZenPaymentChannelBase channel : mChannels) {
            channel.onStart();
        }
    }

    public void onResume() {
        for (ZenPaymentChannelBase channel : mChannels) {
            channel.onResume();
        }
    }

    public void onPause() {
        for (ZenPaymentChannelBase channel : mChannels) {
            channel.onPause();
        }
    }

    public void onStop() {
        for (ZenPaymentChannelBase channel : mChannels) {
            channel.onStop();
        }
    }

    public void onDestory() {
        for (ZenPaymentChannelBase channel : mChannels) {
            channel.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (ZenPaymentChannelBase channel : mChannels) {
            channel.onNewIntent(intent);
        }
    }

    /**
     * Channels are asked in config order, and the first one that returns true ends the loop, so a
     * result reaches at most one claiming channel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ZenPaymentChannelBase channel : mChannels) {
            if (channel.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    public void purchase(String productId) {
        if (mCurrentChannel != null) {
            mCurrentChannel.purchase(productId);
        }
    }

    public void requestProducts(String[] skus, String extraInfo) {
        if (mCurrentChannel != null) {
            mCurrentChannel.requestProducts(skus, extraInfo);
        }
    }

    public void consume(String purchaseId) {
        if (mCurrentChannel != null) {
            mCurrentChannel.consume(purchaseId);
        }
    }

    public void getUnverifiedReceiptList() {
        if (mCurrentChannel != null) {
            mCurrentChannel.getUnverifiedReceiptList();
        }
    }

    public void getRecentHistoryReceiptList() {
        if (mCurrentChannel != null) {
            mCurrentChannel.getRecentHistoryReceiptList();
        }
    }

    public boolean isPurchaseServiceValid() {
        // False when there is no channel; otherwise the channel decides, and the base class
        // answers true.
        return mCurrentChannel != null && mCurrentChannel.isPurchaseServiceValid();
    }

    public void reconnectService() {
        if (mCurrentChannel != null) {
            mCurrentChannel.reconnectService();
        }
    }
}
