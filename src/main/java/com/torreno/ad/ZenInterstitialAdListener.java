/*
 * Static entry points turn interstitial ad events into native calls. Each method lists its
 * arguments as name/value pairs for callback, which builds one JSON object and sends its text,
 * along with the event name, through ZenSDKJNIBridge.nativeFunCallback. ZenRvAdListener uses the
 * same callback for the rewarded-video events.
 */
package com.torreno.ad;

import com.brilano.zensdk.ZenSDKJNIBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the interstitial ad's events to the engine: one native callback named after the event,
 * with its fields as JSON.
 */
public class ZenInterstitialAdListener {

    public static void onLoadAdSucceeded(String format, String unitId, int time, int earnWay) {
        callback("onLoadAdSucceeded", "format", format, "unitId", unitId, "time", time, "earnWay", earnWay);
    }

    public static void onLoadAdFailed(String channel, String unitId, String errorCode) {
        callback("onLoadAdFailed", "channel", channel, "unitId", unitId, "errorCode", errorCode);
    }

    public static void onShowAdFailed(String channel, int place) {
        callback("onShowAdFailed", "channel", channel, "place", place);
    }

    public static void onAdShow(String format, String unitId) {
        callback("onAdShow", "format", format, "unitId", unitId);
    }

    public static void onAdClicked(String format, String unitId, int time) {
        callback("onAdClicked", "format", format, "unitId", unitId, "time", time);
    }

    public static void onShowAdSucceeded(String format, int place, String unitId, int[] earnWays) {
        // The int array becomes a single JSON array field, e.g. {2, 5} becomes "earnWays":[2,5].
        JSONArray ways = new JSONArray();
        for (int way : earnWays) {
            ways.put(way);
        }
        callback("onShowAdSucceeded", "format", format, "place", place, "unitId", unitId, "earnWays", ways);
    }

    /** keysAndValues: key, value, key, value... */
    static void callback(String funName, Object... keysAndValues) {
        JSONObject args = new JSONObject();
        try {
            // The arguments must come in key/value pairs with String keys. For ("format",
            // "banner", "time", 3) the object is {"format":"banner","time":3}. A null value leaves
            // that key out.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                args.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A put failure is only logged, and the callback still goes out with the fields that
            // were added before it.
            AdLog.print("ZenInterstitialAdListener", e.toString());
        }
        // The engine always receives the event name and a JSON object's text, "{}" when there are
        // no fields.
        ZenSDKJNIBridge.nativeFunCallback(funName, args.toString());
    }
}
