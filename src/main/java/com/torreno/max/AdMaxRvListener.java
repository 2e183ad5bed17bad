/*
 * Receives AppLovin MAX callbacks for the rewarded ad created by AdMaxManager, logs them and
 * forwards them to static ZenRvAdListener methods; paid revenue goes to Adjust. A per-show flag
 * records whether MAX granted a reward between the ad being displayed and hidden, which decides
 * the callbacks fired on close. Load failures, display failures and closes each call loadAd again
 * on the same rewarded ad. The ad object is read from the manager once, in the constructor.
 */
package com.torreno.max;

import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.torreno.ad.AdLog;
import com.torreno.ad.ZenRvAdListener;

public class AdMaxRvListener implements MaxRewardedAdListener, MaxAdRevenueListener {
    private String TAG = "AppLovinSdk_Max_RV";
    private MaxRewardedAd rewardedAd;
    /**
     * Reset to false on display, set true by onUserRewarded and read on hide, so it only describes
     * the show in progress.
     */
    private boolean isFullyWatched;
    private AdMaxManager _manager;

    public AdMaxRvListener( AdMaxManager manager ){
        // Copied once, so the manager must assign its rewarded ad before building this listener.
        rewardedAd = manager.getMaxRewardedAd();
        isFullyWatched = false;
        _manager = manager;
    }

    // MAX Ad Listener
    @Override
    public void onAdLoaded(final MaxAd maxAd) {
        AdLog.print(TAG, "onAdLoaded--> unitId: " + maxAd.getAdUnitId() + " format: " + maxAd.getFormat().toString());
        ZenRvAdListener.callbackRvLoadSucceeded( maxAd.getFormat().toString(), maxAd.getAdUnitId(), 0 );
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        AdLog.print(TAG, "onAdLoadFailed--> unitId: " + adUnitId + " errorCode: " + String.valueOf( error.getCode() ) + " errMsg:" + error.getMessage());
        // Rewarded ad failed to load; retry in 3 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every failure schedules another reload 3000 ms later on the looper of the
                // calling thread, so loading repeats while the unit keeps failing.
                rewardedAd.loadAd();
            }
        }, 3000);

        // Only the unit ID is reported; the error code is logged but not passed on.
        ZenRvAdListener.callbackRvLoadFailed( "adMaxRV", adUnitId );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
        // Only a reload happens; no ZenRvAdListener callback reports the display failure.
        AdLog.print(TAG, "onAdLoaded--> unitId: " + maxAd.getAdUnitId() + " format: " + maxAd.getFormat().toString() + " errorCode: " + String.valueOf( error.getCode() ) + " errorMsg:" + error.getMessage() );
        // Rewarded ad failed to display; load the next ad
        rewardedAd.loadAd();
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
        AdLog.print(TAG, "onAdDisplayed--> unitId: " + maxAd.getAdUnitId() + " format: " + maxAd.getFormat().toString());
        // Cleared at the start of each show so that a reward from an earlier show cannot carry
        // over.
        isFullyWatched = false;
        ZenRvAdListener.callbackRvBegin();
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {
        AdLog.print(TAG, "onAdClicked--> unitId: " + maxAd.getAdUnitId() + " format: " + maxAd.getFormat().toString() );
        ZenRvAdListener.callbackRvClicked( maxAd.getFormat().toString(), maxAd.getAdUnitId() );
    }

    @Override
    public void onAdHidden(final MaxAd maxAd) {
        AdLog.print(TAG, "onAdHidden--> unitId: " + maxAd.getAdUnitId() + " format: " + maxAd.getFormat().toString() );
        rewardedAd.loadAd();
        // If the user closes before onUserRewarded arrives, the flag is still false, so
        // callbackRvFinishedWithoutFulView fires and then callbackRvEnd. After a reward, only
        // callbackRvEnd fires.
        if( !isFullyWatched ){
            ZenRvAdListener.callbackRvFinishedWithoutFulView();
        }
        ZenRvAdListener.callbackRvEnd();
    }

    @Override
    public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
        AdLog.print(TAG, "onUserRewarded--> unitId: " + maxAd.getAdUnitId() + " format: " + maxAd.getFormat().toString() + " maxReward: " + maxReward.toString() );
        isFullyWatched = true;
        // The amount is passed as text, so a reward of 10 becomes "10".
        ZenRvAdListener.callbackRvFinished( String.valueOf( maxReward.getAmount() ) );
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad){
        // Same Adjust report as for interstitials, except that no impression count is set.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adRevenue.setRevenue(ad.getRevenue(), "USD");
        adRevenue.setAdRevenueNetwork(ad.getNetworkName());
        adRevenue.setAdRevenueUnit(ad.getAdUnitId());
        adRevenue.setAdRevenuePlacement(ad.getPlacement());
        Adjust.trackAdRevenue(adRevenue);
        Log.i("onAdRevenuePaidRV",ad.toString());
    }
}
