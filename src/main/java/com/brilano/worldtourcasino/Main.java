/*
 * Each intent that creates or reaches the activity goes through handleNotification. It checks two
 * separate sources, a local-notification URI and a push bundle, and either, both or neither may
 * fire.
 */
package com.brilano.worldtourcasino;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilano.jni.WTCJNIBridge;

/**
 * The launcher activity. Notifications open it; it hands their data to the engine: a local
 * notification's "localInfo://?localInfo=..." parameters, a remote push's reward key.
 */
public class Main extends BaseMain {
    private static final String KEY_REWARD = "rewardKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this one, not the intent
        // that created the activity.
        setIntent(intent);
        handleNotification(intent);
    }

    private void handleNotification(Intent intent) {
        Uri data = intent.getData();
        if (data != null && "localInfo".equalsIgnoreCase(data.getScheme()) && data.getQuery() != null) {
            WTCJNIBridge.setUrlParameters(data.getQuery());
        }
        Bundle push = intent.getBundleExtra("push");
        // A missing or empty reward key does nothing.
        if (push != null && !TextUtils.isEmpty(push.getString(KEY_REWARD))) {
            WTCJNIBridge.openAppByRewardKey(push.getString(KEY_REWARD));
        }
    }
}
