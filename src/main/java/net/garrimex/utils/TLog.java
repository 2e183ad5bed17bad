/*
 * Prefixes every tag with "GarriMex_" so the SDK's debug logs filter together.
 */
package net.garrimex.utils;

import android.util.Log;

public class TLog {
    private static final String PREFIX = "GarriMex_";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }
}
