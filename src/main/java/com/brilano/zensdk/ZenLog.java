/*
 * Writes a debug-level Android log message, with no on/off switch.
 */
package com.brilano.zensdk;

import android.util.Log;

public class ZenLog {
    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
