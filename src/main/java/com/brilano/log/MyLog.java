/*
 * Thin static wrappers that pass a tag and message straight to Android's Log at verbose, info or
 * error level.
 */
package com.brilano.log;

import android.util.Log;

public class MyLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
