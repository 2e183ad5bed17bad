/*
 * Immutable store product record that the listener serializes in its product callback.
 */
package com.brilano.paymentsmall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the store as the engine gets it.
 */
public class ZenPaymentSkuData {
    public final String sku;
    public final String title;
    public final String price;
    public final String description;

    public ZenPaymentSkuData(String sku, String title, String price, String description) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public JSONObject toJson() throws JSONException {
        // Unlike purchases, null fields are not replaced here: org.json's put with a null value
        // leaves the key out.
        return new JSONObject().put("sku", sku).put("title", title).put("price", price).put("description", description);
    }
}
