/*
 * Contract for a social SDK: it is configured once by init, then driven by ZenSocialManager's
 * lifecycle and activity-result forwarding.
 */
package com.brilano.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A social SDK run by ZenSocialManager with the activity's lifecycle.
 */
public interface ZenSocialSDKAdapter {
    /**
     * BaseMain calls this itself before registering the adapter.
     */
    void init(ZenSocialSDKAdapterConfig config, Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
