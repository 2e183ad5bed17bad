/*
 * Static helpers that wrap a Facebook action, share or Graph result in JSON and send it to the
 * engine's native callback under the method's name.
 */
package com.brilano.social.facebook;

import com.brilano.zensdk.ZenLog;
import com.brilano.zensdk.ZenSDKJNIBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands Facebook's results to the engine: the callback's name with its code and message JSON
 * (and, for Graph, the native callback id).
 */
public class ZenFacebookCallback {

    public static void onActionResult(int code, String message) {
        callback("onActionResult", code, message, null);
    }

    public static void onShareResult(int code, String message) {
        callback("onShareResult", code, message, null);
    }

    public static void onGraphResult(int code, String message, int nativeCallback) {
        callback("onGraphResult", code, message, nativeCallback);
    }

    /**
     * Boxed so that null marks the callbacks without a Graph id; callbackId is added only when one
     * is present.
     */
    private static void callback(String funName, int code, String message, Integer nativeCallback) {
        JSONObject args = new JSONObject();
        try {
            args.put("code", code);
            // A null message leaves the key out, since org.json's put drops null values.
            args.put("message", message);
            if (nativeCallback != null) {
                args.put("callbackId", nativeCallback);
            }
        } catch (JSONException e) {
            ZenLog.print("ZenFacebookCallback", e.toString());
        }
        // Sent even if building the JSON failed, carrying whatever keys were added before the
        // failure.
        ZenSDKJNIBridge.nativeFunCallback(funName, args.toString());
    }
}
