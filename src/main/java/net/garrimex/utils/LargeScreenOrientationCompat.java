/*
 * Reports whether the device runs API level 36 or later and has a smallest screen width of at
 * least 600 dp; below API 36 it returns false whatever the screen size.
 */
package net.garrimex.utils;

import android.content.Context;
import android.os.Build;

/**
 * Compatibility helpers for Android 16's large-screen orientation behavior.
 */
public final class LargeScreenOrientationCompat {

    private static final int API_ANDROID_16 = 36;

    private LargeScreenOrientationCompat() {
    }

    public static boolean ignoresOrientationRestrictions(Context context) {
        if (Build.VERSION.SDK_INT < API_ANDROID_16) {
            return false;
        }

        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
