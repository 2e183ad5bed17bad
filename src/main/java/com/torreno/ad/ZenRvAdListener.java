/*
 * Each rewarded-video event goes through ZenInterstitialAdListener.callback under a name equal to
 * the method's own. The engine therefore gets the same name-plus-JSON format as for interstitials.
 */
package com.torreno.ad;

/**
 * Hands the rewarded video's events to the engine: one native callback named after the event,
 * with its fields as JSON.
 */
public class ZenRvAdListener {

    public static void callbackRvLoadSucceeded(String format, String unitId, int earnWay) {
        ZenInterstitialAdListener.callback("callbackRvLoadSucceeded", "format", format, "unitId", unitId, "earnWay", earnWay);
    }

    public static void callbackRvLoadFailed(String channel, String unitId) {
        ZenInterstitialAdListener.callback("callbackRvLoadFailed", "channel", channel, "unitId", unitId);
    }

    public static void callbackRvBegin() {
        // An event with no fields sends the empty object "{}".
        ZenInterstitialAdListener.callback("callbackRvBegin");
    }

    public static void callbackRvClicked(String format, String unitId) {
        ZenInterstitialAdListener.callback("callbackRvClicked", "format", format, "unitId", unitId);
    }

    /**
     * The reward amount is passed as a string, not a number: "amount":"50".
     */
    public static void callbackRvFinished(String amount) {
        ZenInterstitialAdListener.callback("callbackRvFinished", "amount", amount);
    }

    public static void callbackRvFinishedWithoutFulView() {
        ZenInterstitialAdListener.callback("callbackRvFinishedWithoutFulView");
    }

    public static void callbackRvEnd() {
        ZenInterstitialAdListener.callback("callbackRvEnd");
    }
}
