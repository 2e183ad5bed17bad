/*
 * STAND-IN (stubs/): the game engine (C++, not here) behind ZenSDKJNIBridge's native callback.
 * Under Robolectric this shadow (robolectric.properties) receives each call, prints and records it.
 */
package stubs;

import com.brilano.zensdk.ZenSDKJNIBridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZenSDKJNIBridge.class)
public class ShadowZenSDKJNIBridge {
    /** What the engine received, "name(argument)" each, in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void received(String call) {
        System.out.println("engine <- " + call);
        calls.add(call);
    }

    @Implementation
    protected static void onNativeFunCallback(String funName, String paramJson) {
        received(funName + "(" + paramJson + ")");
    }
}
