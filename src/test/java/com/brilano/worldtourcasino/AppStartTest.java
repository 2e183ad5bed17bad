/*
 * Checks app start. GameApplication points the support SDK at the application with placeholder
 * settings and sets up Firebase. Main registers as BaseMain's instance, selects the Google
 * platform and GooglePlay payment channel, initializes Facebook and asks for the notification
 * permission. The tests also cover work posted to the GL thread, and activity results and new
 * intents that Main passes on to the engine as named calls.
 */
package com.brilano.worldtourcasino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brilano.GameTestBase;
import com.brilano.paymentsmall.ZenPaymentChannelManager;
import com.brilano.platform.PlatformController;
import com.brilano.zensdk.ZenSDK;
import com.brilano.zensdk.ZenSDKJNIBridge;
import com.facebook.FacebookSdk;
import com.google.firebase.messaging.FirebaseMessaging;

import net.garrimex.GarriMexSDK;
import net.garrimex.common.API;
import net.garrimex.common.Const;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends GameTestBase {

    @Test
    public void gameApplicationInitsTheSupportSdkAndAsksForThePushToken() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // The support SDK holds the application as its context, and its app id and host come from
        // the test configuration.
        assertEquals(RuntimeEnvironment.getApplication(), GarriMexSDK.getContext());
        assertEquals("placeholder_app_id", Const.APP_ID);
        assertEquals("support.placeholder.invalid", API.HOST_URL);
        // Throws if the application has not initialized the default Firebase app.
        FirebaseMessaging.getInstance();
    }

    @Test
    public void mainSetsTheShellGoingAndForwardsItsLifecycle() throws Exception {
        assertEquals(main, BaseMain.getInstance());
        assertEquals(PlatformController.PLATFORM_GOOGLE, PlatformController.getCurrentPlatform());
        assertEquals("GooglePlay", ZenPaymentChannelManager.getInstance().getCurrentChannel().getPaymentChannelName());
        // the channel's onCreate connects: no store here answers "billing unavailable"
        assertEquals("onError({\"error\":\"{\\\"type\\\":\\\"connect\\\",\\\"errorCode\\\":3}\"})",
                engineCall("onError"));
        assertTrue(FacebookSdk.isInitialized());
        // Notification permission is the last runtime permission Main asked for.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // A one-element array lets the anonymous Runnable write back the name of the thread it ran
        // on.
        final String[] glThread = new String[1];
        ZenSDK.AsyncRunOnGLThread(new Runnable() {
            @Override
            public void run() {
                glThread[0] = Thread.currentThread().getName();
            }
        });
        // The probe callback is queued after the runnable, and waiting for it gives the GL thread
        // time to run the runnable first.
        ZenSDKJNIBridge.nativeFunCallback("probe", "{}");
        engineCall("probe");
        assertEquals("GLThread", glThread[0]);

        // Facebook's login answers through the activity's result
        main.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data reaches the engine as code 2, with "User canceled" as
        // the error message.
        assertEquals("onActionResult({\"code\":2,\"message\":\"{\\\"error_message\\\":\\\"User canceled\\\"}\"})",
                engineCall("onActionResult"));
    }

    @Test
    public void mainHandsNotificationDataToTheEngine() throws Exception {
        // The query string is passed on unchanged to setUrlParameters.
        controller.newIntent(new Intent(main, Main.class).setData(Uri.parse("localInfo://?localInfo=day7")));
        assertEquals("setUrlParameters(localInfo=day7)", engineCall("setUrlParameters"));

        Bundle push = new Bundle();
        push.putString("rewardKey", "spin50");
        // A rewardKey inside the "push" extra bundle opens the app with that key.
        controller.newIntent(new Intent(main, Main.class).putExtra("push", push));
        assertEquals("openAppByRewardKey(spin50)", engineCall("openAppByRewardKey"));
    }
}
