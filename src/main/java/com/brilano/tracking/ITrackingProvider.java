package com.brilano.tracking;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A tracking SDK run by ZenTrackingManager with the activity's lifecycle and the game's events.
 */
public interface ITrackingProvider {
    /**
     * Only lifecycle calls made after registration arrive; none are replayed.
     */
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /** Event name -> the provider's token for it. */
    void setEventTokens(Map<String, String> eventTokens);

    void onEventSocialLogin(String loginType, String userId);

    void onEventPurchase(String productId, String currency, float price, String transactionId, String channel, String userId);

    void onEventLevelRecord(String level, String eventId, String userId);

    void onEventCommon(String eventName, HashMap<String, String> eventData);

    void onEventCommonNew(String eventName, String levelReached, String progressionType);

    /**
     * May arrive before or after registration; the manager replays the last non-null value.
     */
    void setFirebaseFCMToken(String token);

    void setFirebaseInstallId(String installId);
}
