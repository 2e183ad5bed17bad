/*
 * Receives AppLovin MAX callbacks for the one interstitial ad that AdMaxManager creates, logs each
 * event through AdLog and forwards it to static ZenInterstitialAdListener methods. Revenue events
 * go to Adjust instead. Load failures, display failures and closes all call loadAd again on the
 * same interstitial, so after the first load the ad keeps refilling itself. The listener reads the
 * interstitial and the show place from the manager, so the manager must build the ad before this
 * object and record the place before showing.
 */
package com.torreno.max;

import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.torreno.ad.AdLog;
import com.torreno.ad.ZenInterstitialAdListener;

public class AdMaxListener implements MaxAdListener, MaxAdRevenueListener {
    private String TAG = "AppLovinSdk_Max_RV";
    /**
     * Captured once in the constructor. If the manager had not yet created its interstitial, this
     * stays null and every reload below would throw.
     */
    private MaxInterstitialAd interstitialAd;
    private AdMaxManager _manager;

    public AdMaxListener( AdMaxManager manager ){
        interstitialAd = manager.getMaxInterstitialAd();
        _manager = manager;
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        AdLog.print(TAG, "onAdLoaded--> unitId: " + ad.getAdUnitId() + " format: " + ad.getFormat().toString());
        // The load time is passed as whole seconds since the epoch, cast to int. For example,
        // 1,700,000,000,123 ms becomes 1700000000.
        ZenInterstitialAdListener.onLoadAdSucceeded( ad.getFormat().toString(), ad.getAdUnitId(), (int)(System.currentTimeMillis() / 1000), 0 );
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        AdLog.print(TAG, "onAdLoadFailed--> unitId: " + adUnitId + " errorCode: " + String.valueOf( error.getCode() ) + " errorMsg:" + error.getMessage() );
        // Interstitial ad failed to load and we will retry in 3 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each failure schedules another retry, so a unit that keeps failing is reloaded
                // about every 3000 ms for as long as it fails. The no-argument Handler posts to
                // the looper of the thread that delivered this callback.
                interstitialAd.loadAd();
            }
        }, 3000);
        ZenInterstitialAdListener.onLoadAdFailed( "maxAd", adUnitId, String.valueOf( error.getCode() ) );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        AdLog.print(TAG, "onAdDisplayFailed--> unitId: " + ad.getAdUnitId() + " format: " + ad.getFormat().toString() + " errorCode: " + String.valueOf( error.getCode() ) + " errorMsg:" + error.getMessage() );
        // Interstitial ad failed to display; load the next ad
        interstitialAd.loadAd();
        // Only the constant 0 is passed with the failure; the MaxError code is logged but not
        // forwarded.
        ZenInterstitialAdListener.onShowAdFailed( "maxAd", 0 );
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        AdLog.print(TAG, "onAdDisplayed--> unitId: " + ad.getAdUnitId() + " format: " + ad.getFormat().toString());
        ZenInterstitialAdListener.onAdShow( ad.getFormat().toString(), ad.getAdUnitId() );
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        AdLog.print(TAG, "onAdClicked--> unitId: " + ad.getAdUnitId() + " format: " + ad.getFormat().toString());
        ZenInterstitialAdListener.onAdClicked(ad.getFormat().toString(), ad.getAdUnitId(), (int)(System.currentTimeMillis() / 1000));
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        AdLog.print(TAG, "onAdHidden--> unitId: " + ad.getAdUnitId() + " format: " + ad.getFormat().toString());
        // The next ad is requested as soon as the current one closes, before success is reported,
        // so a fresh ad can be ready for the next showInterstitial.
        interstitialAd.loadAd();
        // Java zero-fills new arrays, so the callback receives {0}.
        int[] earnWaysList = new int[1];
        // getAdPlace returns the placeId stored by the last successful showInterstitial, or -1 if
        // none has been shown.
        ZenInterstitialAdListener.onShowAdSucceeded( ad.getFormat().toString(), _manager.getAdPlace(), ad.getAdUnitId(), earnWaysList );
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Each paid impression goes to Adjust as one impression, with MAX's revenue value in USD,
        // tagged with network, ad unit and placement.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adRevenue.setRevenue(ad.getRevenue(), "USD");
        adRevenue.setAdRevenueNetwork(ad.getNetworkName());
        adRevenue.setAdRevenueUnit(ad.getAdUnitId());
        adRevenue.setAdRevenuePlacement(ad.getPlacement());
        adRevenue.setAdImpressionsCount(1);
        Adjust.trackAdRevenue(adRevenue);
        Log.i("onAdRevenuePaid",ad.toString());
    }
}
