package com.brilano.payment;

import com.brilano.paymentsmall.ZenPaymentPurchaseData;

public class PurchaseDataAmazon extends ZenPaymentPurchaseData {

    /**
     * An Amazon receipt: its receipt id is the purchase id (consume takes it), the user id stands
     * for the signature (receipts are verified with both). Null leaves every field unset.
     */
    public PurchaseDataAmazon(ZenPaymentChannelAmazon.ReceiptData receiptData) {
        // Only a null receipt skips this; its toJson then gives four empty strings, as every field
        // stays null.
        if (receiptData != null) {
            purchaseId = receiptData.receiptId;
            signature = receiptData.userId;
            productId = receiptData.sku;
            receipt = receiptData.receiptData;
        }
    }
}
