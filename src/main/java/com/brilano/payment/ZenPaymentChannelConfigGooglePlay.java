/*
 * Google Play channel config, adding the store's public key and a device id.
 */
package com.brilano.payment;

import com.brilano.paymentsmall.ZenPaymentChannelConfig;

public class ZenPaymentChannelConfigGooglePlay extends ZenPaymentChannelConfig {
    public String google_public_key;
    public String device_id;
}
