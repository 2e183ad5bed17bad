/*
 * Checks that the ZenSDKJNIBridge tracking calls become Adjust events carrying the tokens mapped
 * to their names, by reading what ShadowAdjustSpy recorded. Before each test, tokens() clears the
 * spy and installs a map for three names. WTCJNIBridge.refreshAdjustEventToken can replace that
 * map from the server config saved in the game's preferences. Adjust is disabled after each test.
 */
package com.brilano.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.brilano.GameTestBase;
import com.brilano.jni.WTCJNIBridge;
import com.brilano.zensdk.ZenSDK;
import com.brilano.zensdk.ZenSDKJNIBridge;

import java.util.HashMap;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TrackingTest extends GameTestBase {

    @Before
    public void tokens() {
        // The spy's fields are static and shared by every test, so they are reset here.
        ShadowAdjustSpy.handed.clear();
        ShadowAdjustSpy.attribution = null;
        HashMap<String, String> tokens = new HashMap<>();
        tokens.put("login", "log123");
        tokens.put("purchase", "pur123");
        tokens.put("spin", "spn123");
        // Only login, purchase and spin have tokens. Events under any other name are not sent.
        ZenSDK.setEventTokens(tokens);
    }

    /** Adjust retries its servers on threads of its own while enabled. */
    @After
    public void stopAdjust() {
        Adjust.setEnabled(false);
    }

    private static AdjustEvent event(int index) {
        // Indices follow call order. The cast fails if that entry is an ad revenue or a string.
        return (AdjustEvent) ShadowAdjustSpy.handed.get(index);
    }

    @Test
    public void eventsGoToAdjustWithTheirTokens() {
        ZenSDKJNIBridge.TrackEventLogin("facebook");
        assertEquals("log123", event(0).eventToken);
        assertEquals("facebook", event(0).callbackParameters.get("login_type"));

        // Arguments are store, product, currency, amount and order id. The float 0.99f widens to a
        // double that is not exactly 0.99, hence the tolerance.
        ZenSDKJNIBridge.TrackEventPurchase("googleplay", "coins_1", "USD", 0.99f, "GPA.7");
        assertEquals("pur123", event(1).eventToken);
        assertEquals(0.99, event(1).revenue, 0.001);
        assertEquals("USD", event(1).currency);
        assertEquals("GPA.7", event(1).orderId);
        assertEquals("coins_1", event(1).callbackParameters.get("product_id"));

        HashMap<String, String> data = new HashMap<>();
        data.put("bet", "100");
        ZenSDKJNIBridge.TrackEvent("spin", data);
        assertEquals("100", event(2).callbackParameters.get("bet"));
        // The second argument becomes level_reached.
        ZenSDKJNIBridge.TrackEventNew("spin", "12", "complete");
        assertEquals("12", event(3).callbackParameters.get("level_reached"));

        // no token: nothing is sent
        ZenSDKJNIBridge.TrackEventLevel("level_up", "12");
        ZenSDKJNIBridge.TrackEvent("unknown", data);
        // Still 4: neither call above added anything.
        assertEquals(4, ShadowAdjustSpy.handed.size());

        // a new Main in the same process (e.g. a language change) keeps the tokens
        controller.recreate();
        // Cleared so the next event is index 0 again.
        ShadowAdjustSpy.handed.clear();
        ZenSDKJNIBridge.TrackEventLogin("guest");
        assertEquals("log123", event(0).eventToken);
    }

    @Test
    public void refreshTakesTheServerConfigsTokensOnlyWhenItHasSome() {
        // The server config is read from the game's preferences file under "server_config".
        android.content.SharedPreferences game = main.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        // An empty adjust_event_tokens object leaves the current tokens in place.
        game.edit().putString("server_config", "{\"adjust_event_tokens\":{}}").apply();
        WTCJNIBridge.refreshAdjustEventToken();
        ZenSDKJNIBridge.TrackEventLogin("guest");
        assertEquals("log123", event(0).eventToken);

        // A non-empty map replaces the whole map. Login gets new123 and purchase loses its token,
        // so the purchase below sends nothing and the count stays 2.
        game.edit().putString("server_config", "{\"adjust_event_tokens\":{\"login\":\"new123\"}}").apply();
        WTCJNIBridge.refreshAdjustEventToken();
        ZenSDKJNIBridge.TrackEventLogin("guest");
        assertEquals("new123", event(1).eventToken);
        ZenSDKJNIBridge.TrackEventPurchase("googleplay", "coins_1", "USD", 0.99f, "GPA.8");
        assertEquals(2, ShadowAdjustSpy.handed.size());

        // no attribution before Adjust's servers answer
        assertEquals("", ZenSDKJNIBridge.getAdjustId());
        assertEquals("{}", ZenSDK.getAdjustTrackInfo());
    }

    @Test
    public void trackInfoLeavesOutACostAmountTheAttributionHasNot() throws Exception {
        // Adjust's answer for an organic install: no cost data
        ShadowAdjustSpy.attribution = AdjustAttribution.fromJson(new JSONObject(
                "{\"tracker_token\":\"abc123\",\"tracker_name\":\"Organic\",\"network\":\"Organic\",\"campaign\":\"\"}"),
                "adid-1", "android");
        // The attribution's fields are returned under camelCase keys, together with adid.
        JSONObject info = new JSONObject(ZenSDK.getAdjustTrackInfo());
        assertEquals("abc123", info.getString("trackerToken"));
        assertEquals("Organic", info.getString("network"));
        assertEquals("adid-1", info.getString("adid"));
        // The key is left out, not written empty or zero.
        assertFalse(info.has("costAmount"));
    }
}
