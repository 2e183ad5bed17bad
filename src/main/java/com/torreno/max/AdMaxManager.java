/*
 * Holds the single AdMaxManager that sets up AppLovin MAX and owns one interstitial and one
 * rewarded ad. Calls must come in order: initialize stores the Activity, initAdConfigs reads the
 * two ad unit IDs from JSON, and onCreate starts the SDK with the key from the app manifest.
 * initAdInterManager and initAdRvManager then create each ad once and attach its listener. The
 * load, readiness and show methods do nothing or return false while the matching ad is null. The
 * listeners read the ad objects and adPlace back through the getters.
 */
package com.torreno.max;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.torreno.ad.AdLog;
import com.torreno.ad.AdUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMaxManager {

    private final String TAG = "AppLovinSdk_Max_Manager";
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static AdMaxManager mInstance = null;
    private Activity mActivity;

    /**
     * Empty until initAdConfigs finds the key. An empty ID makes initAdInterManager or
     * initAdRvManager return without creating an ad.
     */
    private String max_rv_unitId = "";
    private String max_ad_unitId = "";

    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;

    /**
     * Place ID of the interstitial last shown; -1 until showInterstitial shows one.
     */
    private int adPlace = -1;

    private AdMaxManager(){
    }

    public static AdMaxManager getInstance(){
        if( mInstance == null ){
            mInstance = new AdMaxManager();
        }
        return mInstance;
    }

    public void initialize( Activity activity ){
        mActivity = activity;
        AdUtils.initAdUtils( activity );
        // Log output is turned on only when AdUtils reports sandbox mode.
        if( AdUtils.isInSandBoxMode() ){
            AdLog.enableShowLog();
        }
        else{
            AdLog.disableShowLog();
        }
    }

    public void initAdConfigs( String adConfigs ){
        try {
            JSONObject jsonObject = new JSONObject(adConfigs);
            // optString falls back to an empty string for a missing key, so
            // {"max_ad_unitId":"abc"} sets only the interstitial ID. Invalid JSON is logged and
            // leaves both IDs as they were.
            max_ad_unitId = jsonObject.optString("max_ad_unitId", "");
            max_rv_unitId = jsonObject.optString("max_rv_unitId", "");
        } catch (JSONException e) {
            AdLog.print( TAG, "Error! Ad Configs initialize failed!" );
            e.printStackTrace();
        }
    }

    public MaxInterstitialAd getMaxInterstitialAd(){
        return interstitialAd;
    }

    public MaxRewardedAd getMaxRewardedAd(){
        return rewardedAd;
    }

    public int getAdPlace(){
        return adPlace;
    }

    public void initAdInterManager(String interConfigJson){
        AdLog.print( TAG, "initAdInterManager, Config Json is " + interConfigJson);
        // The argument is only logged. A call after the ad exists, or before initAdConfigs has
        // supplied an ID, returns here, so the ad and its listener are built at most once.
        if( interstitialAd != null || max_ad_unitId.equals("") )
            return;

        // The field must be assigned before the listener is constructed, because AdMaxListener
        // copies getMaxInterstitialAd in its constructor.
        interstitialAd = new MaxInterstitialAd( max_ad_unitId, mActivity );
        // Create the listener and attach it to the interstitial ad instance
        AdMaxListener listener = new AdMaxListener(this);
        // One object handles both ad events and revenue events.
        interstitialAd.setListener(listener);
        interstitialAd.setRevenueListener(listener);
    }

    public void initAdRvManager(String rewardConfigJson){
        AdLog.print( TAG, "initAdRvManager, rv config Json is " + rewardConfigJson);
        // Same once-only guard as the interstitial, keyed on the rewarded unit ID.
        if(  rewardedAd != null || max_rv_unitId.equals("") )
            return;

        // Initialize a MaxRewardedAd object with the ad unit ID
        rewardedAd = MaxRewardedAd.getInstance( max_rv_unitId, mActivity );
        // Create the listener and attach it to the rewarded ad instance
        AdMaxRvListener listener = new AdMaxRvListener( this );
        // rewardedAd is assigned above, before AdMaxRvListener reads it through getMaxRewardedAd.
        rewardedAd.setListener(listener);
        rewardedAd.setRevenueListener(listener);
    }

    public void loadInterAdInAllChannels(){
        if( interstitialAd != null )
            interstitialAd.loadAd();
    }

    public void loadRvAdInAllChannels(){
        if( rewardedAd != null )
            rewardedAd.loadAd();
    }

    public boolean isInterAdReady(int placeId) {
        // placeId plays no part in readiness; only whether the ad exists and whether MAX reports
        // it loaded.
        return interstitialAd != null && interstitialAd.isReady();
    }

    public boolean isRvAdReady() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    public void showInterstitial(int placeId) {
        AdLog.print( TAG, "Show interstitial at place: " + placeId);
        if( isInterAdReady( 0 ) ){
            // The place is stored only when the ad is ready, just before showAd, so onAdHidden
            // reports the place of this show. When the ad is not ready, nothing happens and
            // adPlace keeps its old value.
            adPlace = placeId;
            interstitialAd.showAd();
        }
    }

    public void showRewardVideo() {
        AdLog.print( TAG, "showRewardVideo");
        // When no rewarded ad is loaded, nothing is shown and no callback is raised here.
        if( isRvAdReady() ){
            rewardedAd.showAd();
        }
    }

    // for test applovin
    public static void showMediationDebugger() {
        final AdMaxManager instance = getInstance();
        // Needs initialize to have run; otherwise nothing happens. runOnUiThread moves the
        // debugger call onto the Activity's main thread.
        if( instance != null && instance.mActivity != null ){
            instance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLovinSdk.getInstance(instance.mActivity).showMediationDebugger();
                }
            });
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // mActivity must already be set by initialize, or the manifest lookup throws on null.
        String appLovinSdkKey = getAppLovinSdkKey();
        // Without a key the SDK is not initialized at all.
        if (appLovinSdkKey.isEmpty()) {
            AdLog.print(TAG, "AppLovin SDK initialize failed: SDK key is missing");
            return;
        }
        AppLovinSdkInitializationConfiguration initConfig =
                AppLovinSdkInitializationConfiguration.builder( appLovinSdkKey, mActivity )
                        .setMediationProvider( "max" )
                        .build();

        // Initialization completes asynchronously, and its listener only logs.
        AppLovinSdk.getInstance(mActivity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized( final AppLovinSdkConfiguration configuration ) {
                AdLog.print(TAG, "onSdkInitialized ");
            }
        });
    }

    private String getAppLovinSdkKey() {
        try {
            ApplicationInfo info = mActivity.getPackageManager()
                    .getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Reads the key from the application meta-data. A missing entry, missing meta-data
                // or a failed package lookup each yield an empty string.
                return info.metaData.getString("applovin.sdk.key", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            AdLog.print(TAG, "AppLovin SDK key lookup failed: " + e.getMessage());
        }
        return "";
    }

    /**
     * These lifecycle hooks have empty bodies, so calling them has no effect.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }
}
