/*
 * A single shared manager that forwards each activity lifecycle event and activity result to every
 * registered social adapter, in registration order. It keeps no other state, and runOnGLThread
 * only hands tasks on to ZenSDK.
 */
package com.brilano.social;

import android.content.Intent;
import android.os.Bundle;

import com.brilano.zensdk.ZenSDK;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the registered social SDKs with the activity's lifecycle. One adapter per class: a new
 * activity registers its adapter again in place of the old one.
 */
public class ZenSocialManager {
    private static final ZenSocialManager sInstance = new ZenSocialManager();
    /**
     * Keyed by class, so registering the same adapter class again replaces the old instance, while
     * LinkedHashMap keeps the first registration's place in the order.
     */
    private final Map<Class<?>, ZenSocialSDKAdapter> mAdapters = new LinkedHashMap<>();

    public static ZenSocialManager getInstance() {
        return sInstance;
    }

    public void RegisterSocialManager(ZenSocialSDKAdapter adapter) {
        mAdapters.put(adapter.getClass(), adapter);
    }

    /** Runs the task on the engine's GL thread. */
    public void runOnGLThread(Runnable runnable) {
        ZenSDK.AsyncRunOnGLThread(runnable);
    }

    public void onCreate(Bundle savedInstanceState) {
        // An adapter registered after onCreate has run does not get it from here.
        for (ZenSocialSDKAdapter adapter : mAdapters.values()) {
            adapter.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for (ZenSocialSDKAdapter adapter : mAdapters.values()) {
            adapter.onStart();
        }
    }

    public void onResume() {
        for (ZenSocialSDKAdapter adapter : mAdapters.values()) {
            adapter.onResume();
        }
    }

    public void onPause() {
        for (ZenSocialSDKAdapter adapter : mAdapters.values()) {
            adapter.onPause();
        }
    }

    public void onStop() {
        for (ZenSocialSDKAdapter adapter : mAdapters.values()) {
            adapter.onStop();
        }
    }

    public void onDestroy() {
        for (ZenSocialSDKAdapter adapter : mAdapters.values()) {
            adapter.onDestroy();
        }
    }

    /**
     * Every adapter sees each result; unlike the payment manager, no adapter can claim a result
     * and stop the loop.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ZenSocialSDKAdapter adapter : mAdapters.values()) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ZenSocialSDKAdapter adapter : mAdapters.values()) {
            adapter.onNewIntent(intent);
        }
    }
}
