/*
 * Robolectric shadow of Adjust that records each event, ad revenue, push token and session
 * callback parameter the app passes in. Entries go into one shared list in call order, and then
 * Adjust's real method runs through the reflector. Push tokens are recorded as "pushToken=" plus
 * the token, and parameters as "key=value". getAttribution answers the attribution a test set, or
 * Adjust's own when none is set. Both static fields outlive a test, so tests reset them.
 */
package com.brilano.tracking;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Records what the app hands to Adjust (robolectric.properties), then hands it on to Adjust. A test
 * may hand in the attribution that Adjust's servers would have answered.
 */
@Implements(Adjust.class)
public class ShadowAdjustSpy {
    /**
     * A copy-on-write list, so a test can iterate it while other threads append.
     */
    public static final List<Object> handed = new CopyOnWriteArrayList<>();
    /**
     * Null means the real Adjust answers.
     */
    public static AdjustAttribution attribution;

    @Implementation
    protected static AdjustAttribution getAttribution() {
        return attribution != null ? attribution : reflector(AdjustReflector.class).getAttribution();
    }

    @Implementation
    protected static void trackEvent(AdjustEvent event) {
        handed.add(event);
        reflector(AdjustReflector.class).trackEvent(event);
    }

    @Implementation
    protected static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        handed.add(adRevenue);
        reflector(AdjustReflector.class).trackAdRevenue(adRevenue);
    }

    @Implementation
    protected static void setPushToken(String token, Context context) {
        handed.add("pushToken=" + token);
        reflector(AdjustReflector.class).setPushToken(token, context);
    }

    @Implementation
    protected static void addSessionCallbackParameter(String key, String value) {
        handed.add(key + "=" + value);
        reflector(AdjustReflector.class).addSessionCallbackParameter(key, value);
    }

    @ForType(Adjust.class)
    interface AdjustReflector {
        @Static
        @Direct
        AdjustAttribution getAttribution();

        @Static
        @Direct
        void trackEvent(AdjustEvent event);

        @Static
        @Direct
        void trackAdRevenue(AdjustAdRevenue adRevenue);

        @Static
        @Direct
        void setPushToken(String token, Context context);

        @Static
        @Direct
        void addSessionCallbackParameter(String key, String value);
    }
}
