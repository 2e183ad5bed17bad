/*
 * Turns each payment result into a JSON string and passes it to the engine through one native
 * callback keyed by the result's name. Arg builds the JSON and maps nulls to empty strings so
 * every key is present. purchaseJson and listArg share the purchase conversion between the
 * single-purchase and list callbacks.
 */
package com.brilano.paymentsmall;

import com.brilano.zensdk.ZenLog;
import com.brilano.zensdk.ZenSDKJNIBridge;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each payment result to the engine: one native callback named after the result, with its
 * data as JSON (result code, purchase, product list, error JSON, extra info).
 */
public class ZenPaymentListener {
    private static final String TAG = "ZenPaymentListener";

    public void onError(String error) {
        callback("onError", new Arg().put("error", error));
    }

    public void onReceiveProducts(int result, List<ZenPaymentSkuData> products, String error, String extraInfo) {
        JSONArray list = new JSONArray();
        // A product that fails to convert ends the loop, but the products added before it are
        // still sent.
        try {
            if (products != null) {
                for (ZenPaymentSkuData product : products) {
                    list.put(product.toJson());
                }
            }
        } catch (JSONException e) {
            ZenLog.print(TAG, e.toString());
        }
        callback("onReceiveProducts", new Arg().put("result", result).put("products", list)
                .put("error", error).put("extraInfo", extraInfo));
    }

    public void onPurchaseFinished(int result, ZenPaymentPurchaseData purchase, String error) {
        callback("onPurchaseFinished", new Arg().put("result", result).put("purchase", purchaseJson(purchase))
                .put("error", error));
    }

    public void onConsume(int result, String error) {
        callback("onConsume", new Arg().put("result", result).put("error", error));
    }

    public void onGetUnverifiedReceiptList(List<ZenPaymentPurchaseData> purchases, String error) {
        callback("onGetUnverifiedReceiptList", listArg(purchases, error));
    }

    public void onGetSubscriptionList(List<ZenPaymentPurchaseData> purchases, String error) {
        callback("onGetSubscriptionList", listArg(purchases, error));
    }

    public void onGetRecentHistroyReceiptList(List<ZenPaymentPurchaseData> purchases, String error) {
        callback("onGetRecentHistroyReceiptList", listArg(purchases, error));
    }

    private static Arg listArg(List<ZenPaymentPurchaseData> purchases, String error) {
        JSONArray list = new JSONArray();
        if (purchases != null) {
            for (ZenPaymentPurchaseData purchase : purchases) {
                list.put(purchaseJson(purchase));
            }
        }
        // The result is 1 when the list is null or the error is non-empty, else 0. For example,
        // null purchases with no error give 1, three purchases with error "" give 0, and the same
        // three with error "timeout" give 1.
        return new Arg().put("result", purchases == null || (error != null && !error.isEmpty()) ? 1 : 0).put("purchases", list).put("error", error);
    }

    private static JSONObject purchaseJson(ZenPaymentPurchaseData purchase) {
        try {
            // A null or unconvertible purchase becomes an empty object, so the purchase key is
            // still present.
            return purchase == null ? new JSONObject() : purchase.toJson();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void callback(String funName, Arg arg) {
        // All the engine receives is the callback name plus this object as one string.
        ZenSDKJNIBridge.nativeFunCallback(funName, arg.json.toString());
    }

    /** A callback's arguments. */
    private static class Arg {
        final JSONObject json = new JSONObject();

        Arg put(String key, Object value) {
            try {
                // Null becomes an empty string because org.json's put with a null value would drop
                // the key; this way every key is kept.
                json.put(key, value == null ? "" : value);
            } catch (JSONException e) {
                ZenLog.print(TAG, e.toString());
            }
            return this;
        }
    }
}
