/*
 * Amazon channel config: the shared channel fields plus a device id.
 */
package com.brilano.payment;

import com.brilano.paymentsmall.ZenPaymentChannelConfig;

public class ZenPaymentChannelConfigAmazon extends ZenPaymentChannelConfig {
    public String device_id;
}
