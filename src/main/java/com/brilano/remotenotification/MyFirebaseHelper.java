/*
 * Fetches the FCM registration token and the Firebase installation id asynchronously and passes
 * them to the push and tracking services. Tokens go through sendDeviceTokenToServer, which
 * MyFirebaseMessagingService.onNewToken also calls. Because of that, the static mDeviceToken is
 * shared by both paths and stops the same token from being registered twice. The two fetches run
 * independently, so their callbacks can arrive in either order or after retrieveDeviceToken has
 * returned.
 */
package com.brilano.remotenotification;

import android.content.Context;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torreno.helpshift.HelpShiftManager;
import com.brilano.tracking.ZenTrackingManager;

public class MyFirebaseHelper {
    private static final String TAG = "MyFirebaseMessaging";
    /**
     * Last token passed on, kept for the life of the process and compared on every call.
     */
    private static String mDeviceToken = "";
    /**
     * Skips null tokens and a repeat of the last one sent, so each new token reaches Adjust,
     * Facebook, Helpshift and the tracking providers once per process.
     */
    public static void sendDeviceTokenToServer(String token, Context context) {
        if (token == null || token.equals(mDeviceToken)){
            return;
        }

        Log.d(TAG, "sendDeviceTokenToServer: " + token);
        // Recorded before the SDK calls, so a second call with the same token returns early.
        mDeviceToken = token;

        Adjust.setPushToken(token, context);

        // Adjust always gets the token, but Facebook only gets it once its SDK is initialized;
        // otherwise Facebook is skipped for this token.
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.setPushNotificationsRegistrationId(token);
        }

        // Register the push token for the user.
        HelpShiftManager.getInstance().registerPushToken(token);
        ZenTrackingManager.getInstance().setFirebaseFCMToken(token);
    }

    public static void retrieveDeviceToken(Context context) {
        Log.d(TAG, "initPushNotification");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure nothing is forwarded and no retry is made here.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        sendDeviceTokenToServer(token, context);
                    }
                });
        // Get Firebase Installation Id.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                String instanceId = task.getResult();
                // Unlike the token, the installation id is not checked for repeats and goes only
                // to the tracking manager.
                ZenTrackingManager.getInstance().setFirebaseInstallId(instanceId);
            }
        });
    }
}
