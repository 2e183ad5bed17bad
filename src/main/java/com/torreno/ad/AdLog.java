package com.torreno.ad;

import android.util.Log;

/**
 * The ads' log: printed only while enabled (in sandbox mode).
 */
public class AdLog {
    /**
     * Off by default, so nothing prints until enableShowLog is called.
     */
    private static boolean sShowLog = false;

    public static void enableShowLog() {
        sShowLog = true;
    }

    public static void disableShowLog() {
        sShowLog = false;
    }

    public static void print(String tag, String msg) {
        if (sShowLog) {
            Log.d(tag, msg);
        }
    }
}
