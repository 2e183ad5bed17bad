/*
 * The game's Cocos2d-x activity wires its native side to Android. In onCreate it picks the store
 * from the build flavor, initializes the bridges and ZenSDK, and registers one payment channel,
 * Facebook and Adjust before starting ZenSDK's onCreate. Later lifecycle callbacks, activity
 * results, new intents and back presses are each passed to ZenSDK, and permission answers go to
 * PermissionsUtils. The static instance lets other code, such as the server-config reader in
 * Utils, reach the activity.
 */
package com.brilano.worldtourcasino;

import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.AdjustConfig;
import com.brilano.classicvegasslots.BuildConfig;
import com.brilano.doublehitcasino.R;
import com.brilano.jni.WTCJNIBridge;
import com.brilano.localnotification.LocalNotification;
import com.brilano.payment.ZenPaymentChannelAmazon;
import com.brilano.payment.ZenPaymentChannelConfigAmazon;
import com.brilano.payment.ZenPaymentChannelConfigGooglePlay;
import com.brilano.payment.ZenPaymentChannelGooglePlay;
import com.brilano.paymentsmall.ZenPaymentChannelManagerConfig;
import com.brilano.platform.PlatformController;
import com.brilano.premission.PermissionsUtils;
import com.brilano.social.ZenSocialSDKAdapter;
import com.brilano.social.ZenSocialSDKAdapterConfig;
import com.brilano.social.facebook.ZenSocialSDKFacebook;
import com.brilano.tracking.ITrackingProvider;
import com.brilano.tracking.adjust.AdjustTrackingProvider;
import com.brilano.zensdk.ZenGameListener;
import com.brilano.zensdk.ZenSDK;
import com.torreno.ad.AdUtils;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: sets the Java layer going (bridges, platform, ZenSDK with its payment
 * channel, social and tracking SDKs) and hands the activity's lifecycle to ZenSDK.
 */
public class BaseMain extends Cocos2dxActivity {
    /**
     * Set at the start of onCreate and never cleared, so it refers to the most recently created
     * activity.
     */
    private static BaseMain sInstance;

    public static BaseMain getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so code that runs during the engine's setup can already
        // find the activity.
        sInstance = this;
        super.onCreate(savedInstanceState);
        // Any flavor whose name starts with "amazon" uses the Amazon store; every other flavor
        // uses Google Play.
        boolean amazon = BuildConfig.FLAVOR.startsWith("amazon");

        WTCJNIBridge.initialize(this);
        PlatformController.initPlatformController(this, amazon ? PlatformController.PLATFORM_AMAZON : PlatformController.PLATFORM_GOOGLE);
        // Java-thread tasks are posted to the UI thread, and GL-thread tasks go to Cocos2d-x's GL
        // thread.
        ZenSDK.Initialize(this, this, new ZenGameListener() {
            @Override
            public void runOnJavaThread(Runnable runnable) {
                runOnUiThread(runnable);
            }

            @Override
            public void runOnGLThread(Runnable runnable) {
                BaseMain.this.runOnGLThread(runnable);
            }
        });
        ZenSDK.AddPaymentChannelsFromConfig(paymentConfig(amazon));

        ZenSocialSDKAdapterConfig socialConfig = new ZenSocialSDKAdapterConfig();
        socialConfig.type = "facebook";
        socialConfig.adapter_class_name = ZenSocialSDKFacebook.class.getName();
        socialConfig.selected = true;
        socialConfig.is_default = true;
        socialConfig.device_id = ZenSDK.getAndroidId();
        // The Facebook adapter is created and initialized here directly, then handed to ZenSDK
        // already set up.
        ZenSocialSDKFacebook facebook = new ZenSocialSDKFacebook();
        facebook.init(socialConfig, this);
        ZenSDK.AddSocialManagers(Collections.<ZenSocialSDKAdapter>singletonList(facebook));

        // Adjust reports to its sandbox environment whenever the ad utility is in sandbox mode,
        // and to production otherwise.
        ZenSDK.AddTrackingProviders(Collections.<ITrackingProvider>singletonList(new AdjustTrackingProvider(this,
                getString(R.string.adjust_app_token),
                AdUtils.isInSandBoxMode() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION)));

        // Called only after every channel, social SDK and provider has been added to ZenSDK.
        ZenSDK.onCreate(savedInstanceState);
        LocalNotification.registerNotificationInMain();
    }

    /** The store of this build's flavor. */
    private ZenPaymentChannelManagerConfig paymentConfig(boolean amazon) {
        ZenPaymentChannelManagerConfig config = new ZenPaymentChannelManagerConfig();
        config.activity = this;
        if (amazon) {
            ZenPaymentChannelConfigAmazon channel = new ZenPaymentChannelConfigAmazon();
            // Stored by class name, from which the manager creates the channel reflectively.
            channel.channel_class_name = ZenPaymentChannelAmazon.class.getName();
            channel.selected = true;
            channel.device_id = ZenSDK.getAndroidId();
            config.channels.add(channel);
        } else {
            ZenPaymentChannelConfigGooglePlay channel = new ZenPaymentChannelConfigGooglePlay();
            channel.channel_class_name = ZenPaymentChannelGooglePlay.class.getName();
            channel.selected = true;
            // The Google Play key comes from the string resources; the Amazon config carries no
            // key.
            channel.google_public_key = getString(R.string.google_public_key);
            channel.device_id = ZenSDK.getAndroidId();
            config.channels.add(channel);
        }
        return config;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ZenSDK.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZenSDK.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down ZenSDK is told before super, the reverse of onStart and onResume, where
        // super runs first.
        ZenSDK.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ZenSDK.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ZenSDK.onDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Super runs first, then ZenSDK gets every result, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        ZenSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZenSDK.onNewIntent(intent);
    }

    /** The engine decides what back does. */
    @Override
    public void onBackPressed() {
        // Super is not called, so the activity's default back handling does not run.
        ZenSDK.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission answer is passed on, and PermissionsUtils ignores any request code
        // other than its own.
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
