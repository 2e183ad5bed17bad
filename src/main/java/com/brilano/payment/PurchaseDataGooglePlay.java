/*
 * Builds the shared purchase record from a Google Play purchase by copying its order id,
 * signature, first product id and original JSON; a null purchase leaves every field unset.
 */
package com.brilano.payment;

import com.android.billingclient.api.Purchase;
import com.brilano.paymentsmall.ZenPaymentPurchaseData;

public class PurchaseDataGooglePlay extends ZenPaymentPurchaseData {

    public PurchaseDataGooglePlay(Purchase purchase) {
        if (purchase != null) {
            purchaseId = purchase.getOrderId();
            signature = purchase.getSignature();
            productId = purchase.getProducts().get(0);
            receipt = purchase.getOriginalJson();
        }
    }
}
