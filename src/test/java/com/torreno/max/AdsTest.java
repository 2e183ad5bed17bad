/*
 * Tests the MAX ads bridge. ZenSDK.initNewAdConfigs supplies the unit ids, and the two manager
 * inits create AdMaxManager's interstitial and rewarded ad objects, or none for an empty id. The
 * test pulls out, by reflection, the listener each SDK ad object holds, calls it with proxy ads,
 * errors and rewards, and checks the resulting engine calls recorded by ShadowZenSDKJNIBridge. It
 * also checks the ad revenue that ShadowAdjustSpy saw handed to Adjust. The failed-load test steps
 * the main looper clock to observe the scheduled retry.
 */
package com.torreno.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.brilano.GameTestBase;
import com.brilano.tracking.ShadowAdjustSpy;
import com.brilano.zensdk.ZenSDK;
import com.brilano.zensdk.ZenSDKJNIBridge;
import com.torreno.ad.AdUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubs.ShadowZenSDKJNIBridge;

public class AdsTest extends GameTestBase {

    /** What the MAX SDK hands in (MaxAd, MaxError, MaxReward): the named getters answer the values. */
    @SuppressWarnings("unchecked")
    private static <T> T handedIn(Class<T> type, Object... gettersAndValues) {
        // Arguments alternate getter name and value. An odd count reads past the end of the array.
        final Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < gettersAndValues.length; i += 2) {
            values.put((String) gettersAndValues[i], gettersAndValues[i + 1]);
        }
        // Each call on the proxy answers the value stored under the method's name, and any getter
        // not named answers null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> values.get(method.getName()));
    }

    private static MaxAd ad(String unitId, MaxAdFormat format) {
        // These revenue, network and placement values are the ones adRevenueGoesToAdjust expects
        // to see in Adjust.
        return handedIn(MaxAd.class, "getAdUnitId", unitId, "getFormat", format, "getRevenue", 0.02,
                "getNetworkName", "AppLovin", "getPlacement", "lobby");
    }

    /** The listener the SDK's ad object holds under the name (adListener, revenueListener). */
    private static Object registered(Object maxAd, String name) throws Exception {
        // Finds the first field holding an instance of the class com.applovin.impl.mediation.ads.a
        // and reads the named field declared on that class. Returns null when no field matches.
        for (Field field : maxAd.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            Object impl = field.get(maxAd);
            if (impl instanceof com.applovin.impl.mediation.ads.a) {
                Field listener = com.applovin.impl.mediation.ads.a.class.getDeclaredField(name);
                listener.setAccessible(true);
                return listener.get(impl);
            }
        }
        return null;
    }

    private static void createManagers(String configs) {
        // The configs must be set before either manager is created.
        ZenSDK.initNewAdConfigs(configs);
        ZenSDK.initNewAdManager("{}");
        ZenSDK.initNewRvAdManager("{}");
    }

    @Test
    public void adConfigsMakeTheManagersAndAnEmptyIdMakesNoAd() {
        createManagers("{\"max_ad_unitId\":\"inter-1\",\"max_rv_unitId\":\"\"}");
        assertEquals("inter-1", AdMaxManager.getInstance().getMaxInterstitialAd().getAdUnitId());
        // An empty rewarded id yields no rewarded ad, so neither readiness check can report true.
        assertNull(AdMaxManager.getInstance().getMaxRewardedAd());
        assertFalse(ZenSDKJNIBridge.isRvAdReady());
        assertFalse(ZenSDKJNIBridge.isAdReadyNew(0));
        // the manifest's GameEnvironment is "sandbox": the ads log
        assertTrue(AdUtils.isInSandBoxMode());
        assertFalse(ShadowLog.getLogsForTag("AppLovinSdk_Max_Manager").isEmpty());
    }

    /** How long until the main looper's next task is due. */
    private static Duration nextMainTask() {
        // Zero or negative means a task is already due.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                .minus(Duration.ofMillis(android.os.SystemClock.uptimeMillis()));
    }

    @Test
    public void interstitialEventsReachTheEngineAndAFailedLoadRetries() throws Exception {
        createManagers("{\"max_ad_unitId\":\"inter-1\",\"max_rv_unitId\":\"rv-1\"}");
        Object interstitial = AdMaxManager.getInstance().getMaxInterstitialAd();
        MaxAdListener listener = (MaxAdListener) registered(interstitial, "adListener");
        MaxAd ad = ad("inter-1", MaxAdFormat.INTERSTITIAL);
        listener.onAdLoaded(ad);
        JSONObject loaded = args(engineCall("onLoadAdSucceeded"));
        assertEquals("inter-1", loaded.getString("unitId"));
        assertEquals(MaxAdFormat.INTERSTITIAL.toString(), loaded.getString("format"));

        // Cleared so the failure below is the only onLoadAdFailed recorded.
        ShadowZenSDKJNIBridge.calls.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        listener.onAdLoadFailed("inter-1", handedIn(MaxError.class, "getCode", -1009, "getMessage", "offline"));
        // The error code reaches the engine as the string "-1009".
        assertEquals("{\"channel\":\"maxAd\",\"unitId\":\"inter-1\",\"errorCode\":\"-1009\"}",
                args(engineCall("onLoadAdFailed")).toString());
        // the SDKs' own threads post to the main looper too: run what is due now
        for (int i = 0; i < 100 && nextMainTask().toMillis() <= 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once due work has run, the next task is the reload retry, exactly 3 seconds after the
        // failure.
        assertEquals(Duration.ofSeconds(3), nextMainTask());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Display and click each produce their engine calls, in that order.
        listener.onAdDisplayed(ad);
        listener.onAdClicked(ad);
        engineCall("onAdShow");
        engineCall("onAdClicked");
        listener.onAdHidden(ad);
        // On hide, the engine is told the show succeeded, with place -1.
        assertEquals(-1, args(engineCall("onShowAdSucceeded")).getInt("place"));
    }

    @Test
    public void rewardedEventsReachTheEngine() throws Exception {
        createManagers("{\"max_ad_unitId\":\"\",\"max_rv_unitId\":\"rv-1\"}");
        MaxRewardedAdListener listener =
                (MaxRewardedAdListener) registered(AdMaxManager.getInstance().getMaxRewardedAd(), "adListener");
        MaxAd ad = ad("rv-1", MaxAdFormat.REWARDED);
        // Display starts with callbackRvBegin. The reward sends callbackRvFinished with the amount
        // 25 as the string "25", and hide sends callbackRvEnd.
        listener.onAdDisplayed(ad);
        engineCall("callbackRvBegin");
        listener.onUserRewarded(ad, handedIn(MaxReward.class, "getAmount", 25, "getLabel", "coins"));
        assertEquals("25", args(engineCall("callbackRvFinished")).getString("amount"));
        listener.onAdHidden(ad);
        engineCall("callbackRvEnd");
        assertFalse(ShadowZenSDKJNIBridge.calls.toString().contains("callbackRvFinishedWithoutFulView"));

        // hidden without a reward
        listener.onAdDisplayed(ad);
        listener.onAdHidden(ad);
        // Waits for the second callbackRvEnd.
        String secondEnd = engineCalls("callbackRvEnd", 2).get(1);
        List<String> calls = ShadowZenSDKJNIBridge.calls;
        // With no reward, callbackRvFinishedWithoutFulView is recorded immediately before the
        // second callbackRvEnd.
        assertEquals(calls.lastIndexOf(secondEnd) - 1, calls.indexOf(engineCall("callbackRvFinishedWithoutFulView")));
    }

    @Test
    public void adRevenueGoesToAdjust() throws Exception {
        createManagers("{\"max_ad_unitId\":\"inter-1\",\"max_rv_unitId\":\"rv-1\"}");
        Object interstitial = AdMaxManager.getInstance().getMaxInterstitialAd();
        MaxAdRevenueListener revenueListener = (MaxAdRevenueListener) registered(interstitial, "revenueListener");
        // For each ad, one object serves as both the ad listener and the revenue listener.
        assertSame(registered(interstitial, "adListener"), revenueListener);
        assertSame(registered(AdMaxManager.getInstance().getMaxRewardedAd(), "adListener"),
                registered(AdMaxManager.getInstance().getMaxRewardedAd(), "revenueListener"));

        // Earlier Adjust calls are dropped so the revenue is index 0.
        ShadowAdjustSpy.handed.clear();
        revenueListener.onAdRevenuePaid(ad("inter-1", MaxAdFormat.INTERSTITIAL));
        // The proxy ad's unit, revenue, network and placement are passed to Adjust, with source
        // applovin_max_sdk and currency USD.
        AdjustAdRevenue revenue = (AdjustAdRevenue) ShadowAdjustSpy.handed.get(0);
        assertEquals("applovin_max_sdk", revenue.source);
        assertEquals(0.02, revenue.revenue, 0);
        assertEquals("USD", revenue.currency);
        assertEquals("AppLovin", revenue.adRevenueNetwork);
        assertEquals("inter-1", revenue.adRevenueUnit);
        assertEquals("lobby", revenue.adRevenuePlacement);
    }
}
