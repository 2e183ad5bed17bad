package com.brilano.paymentsmall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * A channel's store of receipts on the device.
 */
public class ReceiptRecords {
    private final SharedPreferences mRecords;

    public ReceiptRecords(Activity activity, String name) {
        // One private preferences file per name; instances opened with the same name share it.
        mRecords = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
