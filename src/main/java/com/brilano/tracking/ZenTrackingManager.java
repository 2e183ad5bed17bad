/*
 * A single shared fan-out that forwards lifecycle events, game events and Firebase ids to every
 * registered tracking provider, in registration order. It also caches the last event-token map and
 * Firebase ids, so a provider that registers late still receives them. Every method is
 * synchronized on the manager, so registration, caching and forwarding never interleave, and
 * provider calls run while that lock is held.
 */
package com.brilano.tracking;

import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands the game's events and lifecycle to the registered tracking providers. One provider per
 * class: a new activity registers its provider again in place of the old one. The event tokens
 * and the Firebase ids, which may come before any provider, are kept and given to each provider
 * that registers.
 */
public class ZenTrackingManager {
    private static final ZenTrackingManager sInstance = new ZenTrackingManager();
    /**
     * Keyed by class: registering another instance of the same class replaces the old one, which
     * keeps its place in the LinkedHashMap's order.
     */
    private final Map<Class<?>, ITrackingProvider> mProviders = new LinkedHashMap<>();
    /**
     * These hold the last values set. Each stays null until set, and a null value is not replayed
     * to new providers.
     */
    private Map<String, String> mEventTokens;
    private String mFcmToken;
    private String mInstallId;

    public static ZenTrackingManager getInstance() {
        return sInstance;
    }

    public synchronized void RegisterTrackingProvider(ITrackingProvider provider) {
        // The provider is stored first and then given the cached values, so it starts with the
        // same tokens and ids as providers registered earlier.
        mProviders.put(provider.getClass(), provider);
        if (mEventTokens != null) {
            provider.setEventTokens(mEventTokens);
        }
        if (mFcmToken != null) {
            provider.setFirebaseFCMToken(mFcmToken);
        }
        if (mInstallId != null) {
            provider.setFirebaseInstallId(mInstallId);
        }
    }

    public synchronized void setEventTokens(Map<String, String> eventTokens) {
        // The map is kept as given rather than copied, and the same reference goes to each
        // provider.
        mEventTokens = eventTokens;
        for (ITrackingProvider provider : mProviders.values()) {
            provider.setEventTokens(eventTokens);
        }
    }

    /**
     * Only providers registered so far get this; a provider registered later misses the earlier
     * lifecycle events.
     */
    public synchronized void onCreate(Bundle savedInstanceState) {
        for (ITrackingProvider provider : mProviders.values()) {
            provider.onCreate(savedInstanceState);
        }
    }

    public synchronized void onStart() {
        for (ITrackingProvider provider : mProviders.values()) {
            provider.onStart();
        }
    }

    public synchronized void onResume() {
        for (ITrackingProvider provider : mProviders.values()) {
            provider.onResume();
        }
    }

    public synchronized void onPause() {
        for (ITrackingProvider provider : mProviders.values()) {
            provider.onPause();
        }
    }

    public synchronized void onStop() {
        for (ITrackingProvider provider : mProviders.values()) {
            provider.onStop();
        }
    }

    public synchronized void onDestroy() {
        for (ITrackingProvider provider : mProviders.values()) {
            provider.onDestroy();
        }
    }

    /**
     * Events are not buffered: with no providers registered, they are dropped.
     */
    public synchronized void onEventSocialLogin(String loginType, String userId) {
        for (ITrackingProvider provider : mProviders.values()) {
            provider.onEventSocialLogin(loginType, userId);
        }
    }

    public synchronized void onEventPurchase(String productId, String currency, float price, String transactionId,
                                             String channel, String userId) {
        for (ITrackingProvider provider : mProviders.values()) {
            provider.onEventPurchase(productId, currency, price, transactionId, channel, userId);
        }
    }

    public synchronized void onEventLevelRecord(String level, String eventId, String userId) {
        for (ITrackingProvider provider : mProviders.values()) {
            provider.onEventLevelRecord(level, eventId, userId);
        }
    }

    /**
     * The same HashMap instance goes to every provider.
     */
    public synchronized void onEventCommon(String eventName, HashMap<String, String> eventData) {
        for (ITrackingProvider provider : mProviders.values()) {
            provider.onEventCommon(eventName, eventData);
        }
    }

    public synchronized void onEventCommonNew(String eventName, String levelReached, String progressionType) {
        for (ITrackingProvider provider : mProviders.values()) {
            provider.onEventCommonNew(eventName, levelReached, progressionType);
        }
    }

    public synchronized void setFirebaseFCMToken(String token) {
        // Setting null clears the cache, so later providers get nothing, while current providers
        // are passed null.
        mFcmToken = token;
        for (ITrackingProvider provider : mProviders.values()) {
            provider.setFirebaseFCMToken(token);
        }
    }

    public synchronized void setFirebaseInstallId(String installId) {
        mInstallId = installId;
        for (ITrackingProvider provider : mProviders.values()) {
            provider.setFirebaseInstallId(installId);
        }
    }
}
