/*
 * Tracking provider for Adjust. It starts the Adjust SDK in onCreate with the app token and
 * environment fixed at construction, and reports resume and pause. setEventTokens fills a local
 * name-to-token map that newEvent reads, so tokens must be set before events can be tracked. The
 * Firebase ids become session callback parameters.
 */
package com.brilano.tracking.adjust;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.brilano.tracking.ITrackingProvider;
import com.brilano.zensdk.ZenLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracking on Adjust: started with the app's token from the activity's lifecycle; each event is
 * sent with the token that the game's config maps to its name ("login" and "purchase" for the
 * login and purchase events), and not at all when it has none.
 */
public class AdjustTrackingProvider implements ITrackingProvider {
    private static final String TAG = "AdjustTrackingProvider";
    private final Context mContext;
    private final String mAppToken;
    private final String mEnvironment;
    private final Map<String, String> mEventTokens = new HashMap<>();

    public AdjustTrackingProvider(Context context, String appToken, String environment) {
        // Uses the application context, so the provider holds no reference to the activity.
        mContext = context.getApplicationContext();
        mAppToken = appToken;
        mEnvironment = environment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A new config is built on each onCreate from the values fixed in the constructor.
        Adjust.onCreate(new AdjustConfig(mContext, mAppToken, mEnvironment));
    }

    /**
     * Only resume and pause are forwarded to Adjust; start, stop and destroy do nothing.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        Adjust.onResume();
    }

    @Override
    public void onPause() {
        Adjust.onPause();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public synchronized void setEventTokens(Map<String, String> eventTokens) {
        // Copied into this provider's own map, so later changes to the caller's map do not reach
        // it. Clearing first drops any tokens absent from the new map.
        mEventTokens.clear();
        mEventTokens.putAll(eventTokens);
    }

    /** The event for the name's token; null (nothing to send) when the name has none. */
    private synchronized AdjustEvent newEvent(String eventName) {
        // Synchronized with setEventTokens, so a lookup never sees the map half replaced.
        String token = mEventTokens.get(eventName);
        // An empty token counts as missing: {"login": ""} sends no login event.
        if (token == null || token.isEmpty()) {
            ZenLog.print(TAG, "no Adjust token for event " + eventName);
            return null;
        }
        return new AdjustEvent(token);
    }

    @Override
    public void onEventSocialLogin(String loginType, String userId) {
        AdjustEvent event = newEvent("login");
        if (event != null) {
            event.addCallbackParameter("login_type", loginType);
            event.addCallbackParameter("user_id", userId);
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void onEventPurchase(String productId, String currency, float price, String transactionId, String channel, String userId) {
        AdjustEvent event = newEvent("purchase");
        if (event != null) {
            // The revenue is the float price widened to double, in the given currency.
            event.setRevenue(price, currency);
            event.setOrderId(transactionId);
            event.addCallbackParameter("product_id", productId);
            event.addCallbackParameter("channel", channel);
            event.addCallbackParameter("user_id", userId);
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void onEventLevelRecord(String level, String eventId, String userId) {
        // The level event's token is looked up by eventId, not by level.
        AdjustEvent event = newEvent(eventId);
        if (event != null) {
            event.addCallbackParameter("level", level);
            event.addCallbackParameter("user_id", userId);
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void onEventCommon(String eventName, HashMap<String, String> eventData) {
        // Any name that has a token is sent, and the map's entries become its callback parameters.
        AdjustEvent event = newEvent(eventName);
        if (event != null) {
            if (eventData != null) {
                for (Map.Entry<String, String> entry : eventData.entrySet()) {
                    event.addCallbackParameter(entry.getKey(), entry.getValue());
                }
            }
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void onEventCommonNew(String eventName, String levelReached, String progressionType) {
        AdjustEvent event = newEvent(eventName);
        if (event != null) {
            event.addCallbackParameter("level_reached", levelReached);
            event.addCallbackParameter("progression_type", progressionType);
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void setFirebaseFCMToken(String token) {
        // Added as a session parameter rather than attached to a single event.
        Adjust.addSessionCallbackParameter("fcm_token", token);
    }

    @Override
    public void setFirebaseInstallId(String installId) {
        Adjust.addSessionCallbackParameter("firebase_installation_id", installId);
    }
}
