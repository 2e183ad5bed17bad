/*
 * STAND-IN (stubs/): the game engine (C++, not here) behind WTCJNIBridge's natives. Under
 * Robolectric this shadow (robolectric.properties) receives each call, prints and records it with
 * ShadowZenSDKJNIBridge's.
 */
package stubs;

import com.brilano.jni.WTCJNIBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WTCJNIBridge.class)
public class ShadowWTCJNIBridge {

    @Implementation
    protected static void setUrlParameters(String urlParameters) {
        ShadowZenSDKJNIBridge.received("setUrlParameters(" + urlParameters + ")");
    }

    @Implementation
    protected static void openAppByRewardKey(String rewardKey) {
        ShadowZenSDKJNIBridge.received("openAppByRewardKey(" + rewardKey + ")");
    }
}
