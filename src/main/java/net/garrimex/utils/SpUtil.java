/*
 * A lazily created singleton over one private preferences file. Every call fetches the file from
 * GarriMexSDK's context, so the SDK must be initialised first.
 */
package net.garrimex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrimex.GarriMexSDK;

/**
 * The SDK's SharedPreferences, on the application context that the SDK's init was given.
 */
public class SpUtil {
    private static final String SP_NAME = "garrimex_sp";
    private static volatile SpUtil sInstance;

    /**
     * Uses double-checked locking, with volatile making the created instance visible to other
     * threads.
     */
    public static SpUtil getInstance() {
        if (sInstance == null) {
            synchronized (SpUtil.class) {
                if (sInstance == null) {
                    sInstance = new SpUtil();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences getSp() {
        return GarriMexSDK.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return getSp().getString(key, "");
    }

    public void put(String key, String value) {
        // apply writes to disk asynchronously.
        getSp().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        getSp().edit().remove(key).apply();
    }
}
