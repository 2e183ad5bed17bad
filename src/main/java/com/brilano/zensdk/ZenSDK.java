/*
 * Static bridge between the game and the Android side: Initialize stores the context, activity and
 * game listener in static fields that most other methods read, then starts AdMaxManager. Each
 * activity lifecycle call fans out to the tracking, social, payment and AdMax managers in a fixed
 * order inside one try block, so an exception from one manager skips the ones after it for that
 * call. onStart also starts a background advertising-id lookup that getGaid reads later. The other
 * methods pass ad requests and configs to AdMaxManager, build share intents, report connectivity,
 * serialize Adjust attribution and read or write the clipboard.
 */
package com.brilano.zensdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.torreno.max.AdMaxManager;
import com.brilano.paymentsmall.ZenPaymentChannelManager;
import com.brilano.paymentsmall.ZenPaymentChannelManagerConfig;
import com.brilano.social.ZenSocialManager;
import com.brilano.social.ZenSocialSDKAdapter;
import com.brilano.tracking.ITrackingProvider;
import com.brilano.tracking.ZenTrackingManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ZenSDK {
    private static final String TAG = "ZenSDK";
    /**
     * Set by Initialize; until then the getters that read it return an empty string or null
     * instead of failing.
     */
    private static Context mContext = null;
    /**
     * Needed for the manifest meta-data lookup, posting the advertising id to the UI thread,
     * sharing and the connectivity check; null until Initialize.
     */
    private static Activity mActivity = null;
    /**
     * Receives the runnables from the two Async methods; while null those methods log and drop the
     * work.
     */
    private static ZenGameListener mListener = null;
    private static boolean mIsInSandBoxMode = false;
    /**
     * Written on the UI thread only after a successful lookup started by onStart; a failed lookup
     * leaves the previous value in place.
     */
    private static AdvertisingIdClient.Info mAdInfo = null;

    public static void onOrientationChanged() {
    }
/**
 * Returns an empty string before Initialize has supplied a context.
 */
@Keep
    public static String getAndroidId() {
        if (null == mContext) {
            return "";
        }
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
@Keep
    public static String getAppPackageName() {
        if (null == mContext) {
            return "";
        }
        return mContext.getPackageName();
    }
/**
 * Returns an empty string until the lookup started in onStart has finished and been posted back,
 * so a call right after onStart can still miss the id.
 */
@Keep
    public static String getGaid() {
        if (null == mAdInfo) {
            ZenLog.print(TAG, "getGaid failed, empty string will be returned.");
            return "";
        }

        String gaid = mAdInfo.getId();
        ZenLog.print(TAG, "getGaid: " + gaid);
        return gaid;
    }
    /**
     * Adjust.getAdid can return null, and that case is turned into an empty string so callers
     * never receive null.
     */
    public static String getAdjustId() {
        String id = Adjust.getAdid();
        if (id != null) {
            return id;
        }
        return "";
    }
@Keep
    public static String getIp() {

        return "";
    }

    /**
     * Only the exact meta-data value "sandbox" gives true; a missing key or a failed lookup gives
     * null, which is false here because equals is called on the literal.
     */
    private static boolean isInSandBoxMode() {
        String gameEnv = getManifestMetaDataString("GameEnvironment");
        ZenLog.print(TAG, "Game environment is: " + gameEnv);
        return "sandbox".equals(gameEnv);
    }

    /**
     * Returns null when the package lookup fails, when the manifest has no meta-data bundle, or
     * when mActivity is still null; the last two show up as a caught NullPointerException.
     */
    private static String getManifestMetaDataString(String key) {
        try {
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(
                    mActivity.getPackageName(),
                    PackageManager.GET_META_DATA
            );

            Bundle bundle = appInfo.metaData;
            return bundle.getString(key);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            ZenLog.print(TAG, "Failed to load meta-data, NameNotFound: " + nameNotFoundException.getMessage());
        } catch (NullPointerException npException) {
            ZenLog.print(TAG, "Failed to load meta-data, NullPointer: " + npException.getMessage());
        }
        return null;
    }
@Keep
    public static boolean Initialize(Context context, Activity activity, ZenGameListener listener) {
        mContext = context;
        mActivity = activity;
        mListener = listener;
        // This comes after mActivity is assigned because the meta-data lookup goes through the
        // activity.
        mIsInSandBoxMode = isInSandBoxMode();

        AdMaxManager.getInstance().initialize(mActivity);

        return true;
    }

    @Keep
    public static ZenPackageInfo FetchPackageInfo() {
        if (mContext == null) {
            ZenLog.print(TAG, "FetchPackageInfo needs mContext to be valid!");
            return null;
        }

        ZenPackageInfo zenPackageInfo = new ZenPackageInfo();
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            zenPackageInfo.VersionCode = "" + pInfo.versionCode;
            zenPackageInfo.VersionName = pInfo.versionName;
            return  zenPackageInfo;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Keep
    public static boolean AddTrackingProviders(List<ITrackingProvider> trackingProviders) {
        for (ITrackingProvider trackingProvider : trackingProviders) {
            ZenTrackingManager.getInstance().RegisterTrackingProvider(trackingProvider);
        }
        return true;
    }
@Keep
    public static void setEventTokens(Map<String, String> eventTokens) {
        ZenLog.print(TAG, "updateTrackingEventTokens!!");
        ZenTrackingManager.getInstance().setEventTokens(eventTokens);
    }

    @Keep
    public static boolean AddSocialManagers(List<ZenSocialSDKAdapter> socialManagers) {
        for (ZenSocialSDKAdapter socialManager : socialManagers) {
            ZenSocialManager.getInstance().RegisterSocialManager(socialManager);
        }
        return true;
    }

    @Keep
    public static boolean AddPaymentChannelsFromConfig(ZenPaymentChannelManagerConfig config) {
        ZenPaymentChannelManager.getInstance().createChannelsFromConfig(config);
        return true;
    }

    @Keep
    public static void AsyncRunOnUiThread(Runnable runnable) {
        if (mListener == null) {
            ZenLog.print(TAG, "ZenSDK is not initialized correctly, no ZenGameListener exist!");
            return;
        }

        mListener.runOnJavaThread(runnable);
    }

    @Keep
    public static void AsyncRunOnGLThread(Runnable runnable) {
        if (mListener == null) {
            ZenLog.print(TAG, "ZenSDK is not initialized correctly, no ZenGameListener exist!");
            return;
        }

        mListener.runOnGLThread(runnable);
    }

    /**
     * Does not need Initialize, since it posts straight to the main looper; a delay of 500 runs
     * the task after about half a second.
     */
    public static void AsyncRunOnUiThreadDelayed(Runnable r, long timeMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(r, timeMillis);
    }

    /**
     * Forwards in the order tracking, social, payment, then AdMax.
     */
    public static void onCreate(Bundle savedInstanceState) {
        try {
            ZenTrackingManager.getInstance().onCreate(savedInstanceState);
            ZenSocialManager.getInstance().onCreate(savedInstanceState);
            ZenPaymentChannelManager.getInstance().onCreate(savedInstanceState);
            AdMaxManager.getInstance().onCreate(savedInstanceState);
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public static void onDestory() {
        try {
            ZenTrackingManager.getInstance().onDestroy();
            ZenSocialManager.getInstance().onDestroy();
            ZenPaymentChannelManager.getInstance().onDestory();
            AdMaxManager.getInstance().onDestroy();
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public static void onPause() {
        try {
            ZenTrackingManager.getInstance().onPause();
            ZenSocialManager.getInstance().onPause();
            ZenPaymentChannelManager.getInstance().onPause();
            AdMaxManager.getInstance().onPause();
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public static void onResume() {
        try {
            ZenTrackingManager.getInstance().onResume();
            ZenSocialManager.getInstance().onResume();
            ZenPaymentChannelManager.getInstance().onResume();
            AdMaxManager.getInstance().onResume();
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    /**
     * The advertising-id lookup starts after the payment manager and before AdMax, so an exception
     * from an earlier manager means no lookup on this start.
     */
    public static void onStart() {
        try {
            ZenTrackingManager.getInstance().onStart();
            ZenSocialManager.getInstance().onStart();
            ZenPaymentChannelManager.getInstance().onStart();
            tryGetAdvertisingIdInfo();
            AdMaxManager.getInstance().onStart();
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public static void onStop() {

        try {
            ZenTrackingManager.getInstance().onStop();
            ZenSocialManager.getInstance().onStop();
            ZenPaymentChannelManager.getInstance().onStop();
            AdMaxManager.getInstance().onStop();
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            ZenPaymentChannelManager.getInstance().onActivityResult(requestCode,resultCode,data);
            ZenSocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public static void onBackPressed() {
        AdMaxManager.getInstance().onBackPressed();
    }

    public static void onNewIntent(Intent intent) {
        try {
            ZenSocialManager.getInstance().onNewIntent(intent);
            ZenPaymentChannelManager.getInstance().onNewIntent(intent);

        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    // Fetches the advertising id on a worker thread and stores it on the UI thread.
    private static void tryGetAdvertisingIdInfo() {

        // The advertising-id call blocks, so it runs on a new worker thread; every onStart starts
        // another thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                AdvertisingIdClient.Info theAdInfo = null;
                try {
                    theAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);

                } catch (GooglePlayServicesNotAvailableException exp) {
                    exp.printStackTrace();

                } catch (GooglePlayServicesRepairableException exp) {
                    exp.printStackTrace();

                } catch (IOException exp) {
                    exp.printStackTrace();

                } finally {
                    // The finally block runs even after a caught failure, but the value is stored
                    // only when a result and an activity both exist.
                    if (null != mActivity && null != theAdInfo) {
                        final AdvertisingIdClient.Info finalInfo = theAdInfo;

                        // The field is assigned on the UI thread rather than the worker thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdInfo = finalInfo;

                            }
                        });
                    }
                }

            }
        });
        thread.start();
    }

    /**
     * The index is passed through unchanged, and its meaning is defined by AdMaxManager.
     */
    @Keep
    public static boolean isAdReadyNew(int _adIndex) {
        return  AdMaxManager.getInstance().isInterAdReady(_adIndex);
    }

    @Keep
    public static boolean isRvAdReady() {
        ZenLog.print(TAG, "isRvAdReady in JNI!");
        return  AdMaxManager.getInstance().isRvAdReady();
    }

    @Keep
    public static void showAdNew(int _adIndex) {
        AdMaxManager.getInstance().showInterstitial(_adIndex);
    }

    @Keep
    public static void showRewardVideo() {
        AdMaxManager.getInstance().showRewardVideo();
    }

    /**
     * Requests interstitial ads first, then rewarded-video ads, in every channel.
     */
    @Keep
    public static void loadAdNew(){
        AdMaxManager.getInstance().loadInterAdInAllChannels();
        AdMaxManager.getInstance().loadRvAdInAllChannels();
    }

    /**
     * The config string is passed through unparsed; the same holds for the two init methods below.
     */
    @Keep
    public static void initNewAdConfigs(String config) {
        AdMaxManager.getInstance().initAdConfigs(config);
    }

    @Keep
    public static void initNewAdManager(String config) {
        AdMaxManager.getInstance().initAdInterManager(config);
    }

    @Keep
    public static void initNewRvAdManager(String config) {
        AdMaxManager.getInstance().initAdRvManager(config);
    }

    /**
     * Expects a JSON object with title, content, url and image keys; if any key is missing,
     * getString throws, the input is logged and no chooser is shown. An empty title or image only
     * leaves out that extra.
     */
    @Keep
    public static void share(String shareInfo)
    {

        try {
            JSONObject jsonObj = new JSONObject(shareInfo);
            String shareTitle = jsonObj.getString("title");
            String shareText = jsonObj.getString("content") ;
            String shareUrl = jsonObj.getString("url");
            String shareImage = jsonObj.getString("image");

            // For content "Hi" and url "u" the shared text becomes "Hi" and "u" on two lines.
            String shareBody = shareText + "\n" + shareUrl;
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(shareTitle))
            {
                intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            }
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            if(!TextUtils.isEmpty(shareImage))
            {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + mActivity.getApplicationContext().getPackageName() +"/"+ shareImage));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setType("text/plain");
            mActivity.startActivity(Intent.createChooser(intent, "Share"));


        } catch (JSONException e) {
            ZenLog.print(TAG, "incorrect share info: " + shareInfo);
        }
    }

    @Keep
    public static boolean isNetworkConnected(){
        ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nw = cm.getActiveNetworkInfo();
        return (nw != null && nw.isConnectedOrConnecting());
    }

    /**
     * The JSON array must have exactly as many entries as adUnitIds, or false is returned. Slot i
     * gets the int under key in entry i, so [{"k":3},{"k":5}] with key "k" fills {3,5}. An entry
     * without the key leaves its slot unchanged, but the result is still true; only malformed
     * array JSON returns false.
     */
    private static boolean parseIntAdmobInterstitialUnitsConfigs(String unitsConfigs, String key, int[] adUnitIds) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(unitsConfigs);
            if (jsonArray.length() != adUnitIds.length) {
                ZenLog.print(TAG, "incorrect admob interstitial units configs, check it out, please");
                return false;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                try {
                    adUnitIds[i] = jsonItem.getInt(key);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * The output array must have length 1. Slot 0 gets the int under key; a missing key still
     * returns true with the slot untouched, and only malformed JSON or a wrong array length
     * returns false.
     */
    private static boolean parseIntAdmobInterstitialUnitConfig(String unitConfig, String key, int[] adUnitIds) {
        JSONObject jsonObject;
        if (adUnitIds.length != 1) {
            ZenLog.print(TAG, "we just need one value for the default admob interstitial unit.");
            return false;
        }

        try {
            jsonObject = new JSONObject(unitConfig);
            try {
                adUnitIds[0] = jsonObject.getInt(key);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Copies each attribution field into a JSON string; any exception, for example when no
     * attribution is available yet, returns "{}" instead.
     */
    public static String getAdjustTrackInfo(){
        try {
            AdjustAttribution attribution = Adjust.getAttribution();
            JSONObject json = new JSONObject();
            json.put("trackerToken", attribution.trackerToken);
            json.put("trackerName", attribution.trackerName);
            json.put("network", attribution.network);
            json.put("creative", attribution.creative);
            json.put("clickLabel", attribution.clickLabel);
            json.put("campaign", attribution.campaign);
            json.put("adid", attribution.adid);
            json.put("adgroup", attribution.adgroup);
            json.put("costType", attribution.costType);
            // A null or NaN cost is stored as null, and JSONObject.put with null removes the key,
            // so costAmount is left out of the output.
            json.put("costAmount", attribution.costAmount == null || attribution.costAmount.isNaN() ? null : attribution.costAmount);
            json.put("costCurrency", attribution.costCurrency);
            json.put("fbInstallReferrer", attribution.fbInstallReferrer);
            return json.toString();
        }
        catch (Exception exp){
            return "{}";
        }
    }

    /**
     * Does nothing when there is no context, the text is null or the clipboard service is missing;
     * other exceptions are swallowed.
     */
    public static void setPasteboard(String text){
        try {
            if (mContext == null || text == null)
                return;
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null)
                return;
            ClipData clip = ClipData.newPlainText("Label",text);
            if (clip != null)
                clipboard.setPrimaryClip(clip);
        }
        catch(Exception e){}
    }

    /**
     * Returns the text of the first clip item, or null when there is no context, clipboard or
     * clip.
     */
    public static String getPasteboard(){
        String text = null;
        try {
            if (mContext == null)
                return text;
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null)
                return text;
            ClipData clip = clipboard.getPrimaryClip();
            if (clip == null)
                return text;
            // An empty clip or an item without text throws here; the exception is swallowed, so
            // the result stays null.
            text = clip.getItemAt(0).getText().toString();
        }
        catch(Exception e){}
        return text;
    }
}
