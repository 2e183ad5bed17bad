package com.brilano.paymentsmall;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment channels to create for the activity.
 */
public class ZenPaymentChannelManagerConfig {
    /**
     * Handed to every channel's init; an empty channels list leaves no channel current.
     */
    public Activity activity;
    public List<ZenPaymentChannelConfig> channels = new ArrayList<>();
}
