package com.brilano.paymentsmall;

/**
 * One payment channel of the config: the channel class to create, and whether it is the one in use.
 */
public class ZenPaymentChannelConfig {
    /**
     * Must name a ZenPaymentChannelBase subclass with a no-argument constructor that the manager
     * can call.
     */
    public String channel_class_name;
    public boolean selected;
}
