/*
 * Multidex-enabled application class whose onCreate runs the base setup first, then starts
 * HelpShiftManager with the API key, domain and app id read from string resources, then asks
 * MyFirebaseHelper for the push device token.
 */
package com.brilano.worldtourcasino;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.torreno.helpshift.HelpShiftManager;
import com.brilano.doublehitcasino.R;
import com.brilano.remotenotification.MyFirebaseHelper;

public class GameApplication extends MultiDexApplication {

    private static String TAG = "WorldTourCasino";

    @Override
    public void onCreate() {
        Log.d(TAG, "GameApplication.onCreate()");

        super.onCreate();

        initHelpShift();
        initPushNotification();
    }

    public void initHelpShift() {
        Log.d(TAG, "initGarriMex");

        try {
            // Any exception from the SDK setup is only logged, so push-token retrieval below still
            // runs.
            HelpShiftManager.getInstance()
                    .initSDK(this, getString(R.string.ai_help_api_key), getString(R.string.ai_help_domain), getString(R.string.ai_help_app_id));

        } catch (Exception ex) {
            Log.d(TAG, "init GarriMex Failed!");
        }

    }

    public void initPushNotification() {
        Log.d(TAG, "initPushNotification");
        MyFirebaseHelper.retrieveDeviceToken(getApplicationContext());
    }
}
