/*
 * Purchase record that store channels fill in and the listener serializes for the engine.
 */
package com.brilano.paymentsmall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the engine gets it.
 */
public class ZenPaymentPurchaseData {
    public String purchaseId;
    public String signature;
    public String productId;
    public String receipt;

    /**
     * Null fields are written as empty strings, so all four keys are always present.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("purchaseId", purchaseId == null ? "" : purchaseId)
                .put("signature", signature == null ? "" : signature)
                .put("productId", productId == null ? "" : productId)
                .put("receipt", receipt == null ? "" : receipt);
    }
}
