/*
 * Lets game code, reached through JNI, read device, app, network and clipboard facts and open
 * links, the rate dialog and app-link flows. Every helper reads the shared static mContext, so
 * initialize must run first; getDPI casts it to an Activity and the clipboard methods cast it to a
 * Cocos2dxActivity. Most answers are returned directly as strings or ints, with 1 and 0 standing
 * for yes and no. The clipboard methods instead run on the UI thread and answer later through
 * ZenSDKJNIBridge.nativeFunCallback with a JSON object holding "result". The two native
 * declarations go the other way, from Java into native code.
 */
package com.brilano.jni;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.brilano.doublehitcasino.R;
import com.brilano.log.MyLog;
import com.brilano.platform.PlatformController;
import com.brilano.utils.Utils;
import com.brilano.worldtourcasino.BaseMain;
import com.brilano.zensdk.ZenLog;
import com.brilano.zensdk.ZenSDK;
import com.brilano.zensdk.ZenSDKJNIBridge;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.codechimp.apprater.AppRater;
import org.json.JSONException;
import org.json.JSONObject;

public class WTCJNIBridge {
    private static final String PREF_NAME = "game_data_prefs";
    private static final String KEY_UDID = "udid";
    private static String TAG = "SlotssagaBridge";
    /**
     * Context shared by every helper; it is null until initialize runs, and most methods
     * dereference it without a check.
     */
    private static Context mContext;

    /**
     * Must be called before any other helper; getDPI and the clipboard methods need an Activity
     * here, not just an application context.
     */
    public static void initialize(Context context) {
        mContext = context;
    }

    // Lay UDID
    public static String getUDID() {
        // The id is a random UUID kept in private preferences, so it stays the same across
        // launches until app data is cleared. A missing or empty stored value makes a new one.
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a later call in the same process reads the same id.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String udid = sharedPreferences.getString(KEY_UDID, null);
        if (udid == null || udid.isEmpty()) {
            udid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_UDID, udid);
            editor.apply();
            ZenLog.print(TAG, "Generated new UDID: " + udid);
        } else {
            ZenLog.print(TAG, "Retrieved existing UDID: " + udid);
        }
        return udid;
    }

    static long getCacheAvailableSize(){
        // Usable bytes on the data partition, measured as a whole; no cache directory is queried.
        return Environment.getDataDirectory().getUsableSpace();
    }

    static int IsFileExist(String fileName)
    {
        // Returns 1 when the asset opens and 0 on IOException; try-with-resources closes the
        // stream in both cases, and the result of available() is not used.
        try (InputStream asset = mContext.getAssets().open(fileName)) {
            asset.available();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    static void launchRate() {
        MyLog.v(TAG, "=====================Enter launchRate(), from JNI");
        // The AppRater dialog works with views, so it is posted to the UI thread. Any exception it
        // throws is logged and never reaches the caller.
        BaseMain.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppRater.showRateDialog(mContext);
                }catch (Exception e) {
                    MyLog.e("launchRate", e.toString());
                }
            }
        });
    }

    static void openAppLink() {
        PlatformController.openAppLink();
    }

    static void openURL(String url) {
        // startActivity is called on mContext with no FLAG_ACTIVITY_NEW_TASK, which Android
        // accepts from an Activity context. If no app handles ACTION_VIEW for the URI,
        // startActivity throws ActivityNotFoundException.
        Intent openURL = new Intent(Intent.ACTION_VIEW);
        openURL.setData(Uri.parse(url));
        mContext.startActivity(openURL);
    }

    static String getPlatformName() {
        return PlatformController.getCurrentPlatform();
    }

    static long getSysUpTime() {
        // Milliseconds since boot, including deep sleep. Changes to the wall clock do not affect
        // it, which suits measuring intervals.
        return SystemClock.elapsedRealtime();
    }

    static String getAppHttplink() {
        return PlatformController.getAppHttplink();
    }

    static String getAppDisplayName() {
        final PackageManager pm;
        ApplicationInfo applicationInfo = null;

        // Looks up this package's ApplicationInfo and casts its label to String. A
        // NameNotFoundException is swallowed, leaving applicationInfo null.
        pm = mContext.getApplicationContext().getPackageManager();
        try {
            applicationInfo = pm.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {}
        return (String) pm.getApplicationLabel(applicationInfo);
    }

    static int getDPI() {
        // Works only when mContext is an Activity. The screen width and height are just logged;
        // the value returned is densityDpi, for example 480 on an xxhdpi screen.
        Activity activity = (Activity) mContext;
        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        MyLog.e(TAG + "  getDefaultDisplay", "screenWidth="+screenWidth+"; screenHeight="+screenHeight);    //  获取屏幕的宽和高
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    static String getBuglyAppId(){
        return mContext.getString(R.string.bugly_id);
    }

    static String getPackageName(){
        return mContext.getPackageName();
    }


    static String getVersionName() {
        try {
            // On any failure it returns the four-letter string "null", not a null reference, so
            // the caller always gets a string.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
            return "null";
        }
    }

    static int getVersionCode() {
        try {
            // Reads the int versionCode field; -1 marks a failed lookup.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0)
                    .versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    static String getOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    static String getModel()
    {
        return Build.MODEL;
    }

    static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    static int isAppInstalled(String appId)
    {
        // Returns 1 when getPackageInfo finds the package and 0 when it throws
        // NameNotFoundException; a miss also prints its stack trace.
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(appId, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MyLog.i(TAG, "appId = " + appId + "  " + (packageInfo == null ? 0 : 1));
        if (packageInfo == null) {
            return 0;
        }
        return 1;
    }

    static int isLockScreenEnabled(){
        return 0;
    }

    static void setLockScreenEnabled(boolean flag){
    }


    public static String getAccounts() {
        return "";
    }

    public static void refreshAdjustEventToken() {
        // Hands ZenSDK the event tokens from the server config. A null or empty map skips the
        // call, so ZenSDK keeps whatever tokens it already had.
        Map<String, String> eventTokens = Utils.getAdjustEventTokensFromServerConfig();
        if (null != eventTokens && eventTokens.size() > 0) {
            ZenSDK.setEventTokens(eventTokens);
        }
    }

    public static String getNetworkType() {
        // Returns "wifi", "cell", "unknown" or "noconn", and CONNECTING counts the same as
        // CONNECTED. Wi-Fi is checked first, so a device with both links up reports "wifi". An
        // available active network that is neither Wi-Fi nor mobile, such as Ethernet, gives
        // "unknown".
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return "noconn";
        }
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info != null && info.isAvailable())
        {
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return "wifi";
                }
            }
            NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                NetworkInfo.State state = mobileInfo.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return "cell";
                }
            }
            return "unknown";
        }

        return "noconn";
    }

    public static String getCellType() {
        // Maps the active network's subtype to "2g", "3g" or "4g" once a mobile network is
        // connected or connecting. Every other path, including a missing ConnectivityManager, ends
        // in "unknown".
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return "unknown";
        }
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info != null && info.isAvailable())
        {
            NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                NetworkInfo.State state = mobileInfo.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS: //速度很慢
                    case TelephonyManager.NETWORK_TYPE_EDGE: //增强型GPRS，速度快
                    case TelephonyManager.NETWORK_TYPE_CDMA: //CDMA2000
                    case TelephonyManager.NETWORK_TYPE_1xRTT: //CDMA1x的升级改进版
                    case TelephonyManager.NETWORK_TYPE_IDEN: // 集群调度式无线电，速度慢
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return "2g";

                    case TelephonyManager.NETWORK_TYPE_UMTS: //宽带码分多路接入，第三代移动通信技术
                    case TelephonyManager.NETWORK_TYPE_EHRPD: //CDMA2000向3G的过度版
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: //CDMA2000电信无线语音与数据服务技术EV-DO版本0，3G版本
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: //cdma从2G到3G的中期版本
                    case TelephonyManager.NETWORK_TYPE_HSDPA: //高速下行数据接入，3G标准
                    case TelephonyManager.NETWORK_TYPE_HSUPA: //高速上行数据接入，3G标准
                    case TelephonyManager.NETWORK_TYPE_HSPA: //HSDPA&HSUPA
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: //CDMA2000增强型
                    case TelephonyManager.NETWORK_TYPE_HSPAP: //3G过度到4G前期应用
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return "3g";

                    case TelephonyManager.NETWORK_TYPE_LTE: //4G，速度超快，主要应用为高清视频
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    case 19: // LTE CA, which has no public constant
                        return "4g";

                    default:
                        // 中国移动 联通 电信 三种3G制式
                        String subType = mobileInfo.getSubtypeName();
                        // Subtypes without a case fall back to the mobile network's subtype name,
                        // compared without regard to case. For example "wcdma" gives "3g", and any
                        // other name breaks out to "unknown".
                        if (subType.equalsIgnoreCase("TD-SCDMA") || subType.equalsIgnoreCase("WCDMA")
                                || subType.equalsIgnoreCase("CDMA2000")) {
                            return "3g";
                        }
                        break;
                    }

                    return "unknown";
                }
            }
        }

        return "unknown";
    }

    public static String getMacAddress() {
        // Finds the interface named wlan0 and formats its hardware address as colon-separated hex.
        // Each byte is masked with 0xFF, so (byte)0xA4 prints as "a4" rather than "ffffffa4".
        // Values below 0x10 print as one digit, so 0x05 becomes "5". The result is "" when wlan0
        // is absent, has no address, or enumeration throws.
        String strMacAddr = "";
        StringBuilder buf = new StringBuilder();
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                for (byte b : macBytes) {
                        buf.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (buf.length() > 0) {
                    // Removes the colon appended after the last byte.
                    buf.deleteCharAt(buf.length() - 1);
                }
                strMacAddr = buf.toString();
                break;
            }
        } catch (Exception e) {
        }

        return strMacAddr;
    }

    /**
     * Copies the text on the UI thread. It then reports result 1 through onSetClipBoard when a
     * ClipboardManager was found, and 0 otherwise. This method returns before the copy happens, so
     * native code learns the outcome only from the callback.
     */
    public static void setClipBoard(final String text){
        ((Cocos2dxActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                int result = 0;
                if(clipboard != null) {
                    ClipData clip = ClipData.newPlainText("Copied Text", text);
                    clipboard.setPrimaryClip(clip);
                    result = 1;
                }
                JSONObject args = new JSONObject();
                try {
                    args.put("result", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ZenSDKJNIBridge.nativeFunCallback("onSetClipBoard", args.toString());
            }
        });
    }

    /**
     * On the UI thread, reads item 0 of the primary clip, trims it and sends it through
     * onGetClipBoard. An empty string means there was no clipboard, no clip or no text.
     */
    public static void getClipBoard(){
        ((Cocos2dxActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                String result = "";
                if(clipboard != null){
                    ClipData clipData = clipboard.getPrimaryClip();
                    if(clipData!=null) {
                        ClipData.Item item = clipData.getItemAt(0);
                        if (item!=null){
                            CharSequence str = item.getText();
                            if(str!=null && str.toString()!=null){
                                result = str.toString().trim();
                            }
                        }
                    }
                }
                JSONObject args = new JSONObject();
                try {
                    args.put("result", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ZenSDKJNIBridge.nativeFunCallback("onGetClipBoard", args.toString());
            }
        });
    }

	/**
	 * Implemented in native code; it throws UnsatisfiedLinkError if called before the native
	 * library that provides it has been loaded.
	 */
	public static native void setUrlParameters(String urlParameters);

	public static native void openAppByRewardKey(String rewardKey);

}
