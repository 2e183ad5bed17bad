/*
 * Checks the static bridges the game engine calls, against the running app that GameTestBase
 * builds: device and app info, network and cell types, the clipboard, store links and the rate
 * prompt, and sharing. Some answers come back synchronously. Others reach the engine as calls
 * recorded by the JNI shadow, which engineCall waits for. Still others appear as started
 * activities, which nextStarted polls because they may be started from the GL thread as well as
 * the UI thread.
 */
package com.brilano.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.brilano.GameTestBase;
import com.brilano.platform.PlatformController;
import com.brilano.zensdk.ZenMarketUrl;
import com.brilano.zensdk.ZenPackageInfo;
import com.brilano.zensdk.ZenSDK;
import com.brilano.zensdk.ZenSDKJNIBridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class BridgesTest extends GameTestBase {
    /**
     * The app's package, which the store links are expected to name.
     */
    private static final String PACKAGE = "com.brilano.doublehitcasino";
    /**
     * The web link expected from getAppHttplink and from the rate dialog's positive button.
     */
    private static final String HTTP_LINK = "https://play.google.com/store/apps/details?id=" + PACKAGE;

    @Test
    public void deviceAndAppInfo() throws Exception {
        String udid = WTCJNIBridge.getUDID();
        // A 36-character id, the length of a hyphenated UUID, that stays the same between calls.
        assertEquals(36, udid.length());
        assertEquals(udid, WTCJNIBridge.getUDID());
        assertEquals("1.4.18", WTCJNIBridge.getVersionName());
        assertEquals(65, WTCJNIBridge.getVersionCode());
        // FetchPackageInfo reports the version code as the string "65", where getVersionCode gives
        // the int.
        ZenPackageInfo info = ZenSDKJNIBridge.FetchPackageInfo();
        assertEquals("65", info.VersionCode);
        assertEquals("1.4.18", info.VersionName);
        assertEquals(PACKAGE, WTCJNIBridge.getPackageName());
        assertEquals(PACKAGE, ZenSDKJNIBridge.getPackageName());
        assertEquals("Double Hit Casino", WTCJNIBridge.getAppDisplayName());
        assertEquals(main.getResources().getDisplayMetrics().densityDpi, WTCJNIBridge.getDPI());
        assertEquals(Build.VERSION.RELEASE, WTCJNIBridge.getOSVersion());
        assertEquals(Build.MODEL, ZenSDKJNIBridge.getDeviceModel());
        assertEquals(Build.MANUFACTURER, WTCJNIBridge.getManufacturer());
        // The value is either an empty string or six colon-separated groups of one or two
        // lowercase hex digits.
        assertTrue(WTCJNIBridge.getMacAddress().matches("|([0-9a-f]{1,2}:){5}[0-9a-f]{1,2}"));
        assertEquals("placeholder-bugly-id", WTCJNIBridge.getBuglyAppId());
        // The asset manager's reference count is read by reflection before and after the probe; an
        // unchanged count shows that IsFileExist closed what it opened.
        Field openAssets = AssetManager.class.getDeclaredField("mNumRefs");
        openAssets.setAccessible(true);
        Object before = openAssets.get(main.getAssets());
        // IsFileExist answers 1 or 0 rather than a boolean.
        assertEquals(1, WTCJNIBridge.IsFileExist("probe.txt"));
        assertEquals(before, openAssets.get(main.getAssets()));
        assertEquals(0, WTCJNIBridge.IsFileExist("missing.txt"));

        // The same name answers 0 before the package manager's shadow knows the package, and 1
        // after.
        assertEquals(0, WTCJNIBridge.isAppInstalled("com.example.other"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(main.getPackageManager()).installPackage(other);
        assertEquals(1, WTCJNIBridge.isAppInstalled("com.example.other"));

        assertEquals("en", ZenSDKJNIBridge.getLanguage());
        assertEquals("US", ZenSDKJNIBridge.getRegion());
        assertEquals(36, ZenSDKJNIBridge.generateGuid().length());
        // Each generateGuid call gives a new value.
        assertFalse(ZenSDKJNIBridge.generateGuid().equals(ZenSDKJNIBridge.generateGuid()));
        assertEquals(ZenSDK.getAndroidId(), ZenSDKJNIBridge.getAndroidId());
        // no Google Play services here: onStart's advertising-id lookup finds none
        assertEquals("", ZenSDKJNIBridge.getGaid());
        assertEquals("", ZenSDKJNIBridge.getAdjustId());
    }

    @Test
    public void networkAndCellTypes() {
        // The NetworkInfo objects are built through the shadow so that each type and state can be
        // set; the active one decides the answer.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        NetworkInfo edge = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("wifi", WTCJNIBridge.getNetworkType());
        assertTrue(ZenSDKJNIBridge.isNetworkConnected());

        // The wifi entry is removed before the mobile network becomes active, so only mobile stays
        // registered.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setActiveNetworkInfo(lte);
        assertEquals("cell", WTCJNIBridge.getNetworkType());
        // LTE maps to "4g", and EDGE, below, maps to "2g".
        assertEquals("4g", WTCJNIBridge.getCellType());
        shadowOf(cm).setActiveNetworkInfo(edge);
        assertEquals("2g", WTCJNIBridge.getCellType());

        // With mobile down and ethernet active, neither the network type nor the cell type is
        // recognised, and both answer "unknown".
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("unknown", WTCJNIBridge.getNetworkType());
        assertEquals("unknown", WTCJNIBridge.getCellType());

        // With no active network, getNetworkType answers "noconn" and isNetworkConnected is false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("noconn", WTCJNIBridge.getNetworkType());
        assertFalse(ZenSDKJNIBridge.isNetworkConnected());
    }

    @Test
    public void clipboardAnswersTheEngine() throws Exception {
        // The surrounding spaces are absent from the text read back below.
        WTCJNIBridge.setClipBoard("  promo-42 ");
        // Both clipboard bridges answer the engine through a call carrying a JSON result, and set
        // reports result 1.
        assertEquals("onSetClipBoard({\"result\":1})", engineCall("onSetClipBoard"));
        WTCJNIBridge.getClipBoard();
        assertEquals("onGetClipBoard({\"result\":\"promo-42\"})", engineCall("onGetClipBoard"));

        // ZenSDK's pasteboard goes through the system clipboard's primary clip, as the next check
        // shows by reading the clip directly.
        ZenSDK.setPasteboard("code-7");
        assertEquals("code-7", ZenSDK.getPasteboard());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A clip holding a URI and no text makes getPasteboard answer null.
        clipboard.setPrimaryClip(ClipData.newRawUri("uri", android.net.Uri.parse("content://x/y")));
        assertNull(ZenSDK.getPasteboard());
    }

    @Test
    public void storeLinksAndRating() throws Exception {
        assertEquals("google", WTCJNIBridge.getPlatformName());
        assertEquals(HTTP_LINK, WTCJNIBridge.getAppHttplink());
        // openAppLink starts this market-scheme link, while the rate dialog opens the https link.
        assertEquals("market://details?id=" + PACKAGE,
                ZenMarketUrl.CreateMarketUrl(new ZenMarketUrl.MarketUrlGenGooglePlay(), PACKAGE));

        WTCJNIBridge.openAppLink();
        Intent store = nextStarted();
        assertEquals("market://details?id=" + PACKAGE, store.getDataString());
        WTCJNIBridge.openURL("https://example.com/news");
        assertEquals("https://example.com/news", nextStarted().getDataString());

        // launchRate shows a dialog rather than opening the store directly.
        WTCJNIBridge.launchRate();
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HTTP_LINK, nextStarted().getDataString());
    }

    @Test
    public void appLaunchedOffersTheRateDialogPastItsThresholds() {
        SharedPreferences prefs = main.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Five earlier launches are seeded, so this init is the sixth, and it shows no dialog.
        prefs.edit().putLong("launch_count", 5).apply();
        PlatformController.initPlatformController(main, PlatformController.PLATFORM_GOOGLE);
        assertNull(shownDialog());

        // the seventh launch, but the first one was today
        PlatformController.initPlatformController(main, PlatformController.PLATFORM_GOOGLE);
        assertNull(shownDialog());

        // Moving the first launch back four days, 345,600,000 ms, lets the next init show the
        // dialog.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).apply();
        PlatformController.initPlatformController(main, PlatformController.PLATFORM_GOOGLE);
        // Declining with the negative button keeps later launches from showing the dialog again.
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click's posted work before the next launch is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PlatformController.initPlatformController(main, PlatformController.PLATFORM_GOOGLE);
        assertNull(shownDialog());
    }

    @Test
    public void shareStartsAChooserAndAJsonMissingAKeySharesNothing() throws Exception {
        // With all four keys present, share starts a chooser wrapping a send intent.
        ZenSDK.share("{\"title\":\"Big win\",\"content\":\"Join me\",\"url\":\"https://x.test/i\",\"image\":\"win.png\"}");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Big win", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the content and the url joined by a newline.
        assertEquals("Join me\nhttps://x.test/i", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image becomes a content uri whose authority is the package name and whose path is
        // the file name.
        assertEquals("content://" + PACKAGE + "/win.png", image.toString());
        Context app = RuntimeEnvironment.getApplication();
        // The file is written only after the uri was made, so building the uri does not require
        // the file; the provider then serves its three bytes.
        Files.write(new File(app.getFilesDir(), "win.png").toPath(), new byte[] {1, 2, 3});
        try (InputStream in = app.getContentResolver().openInputStream(image)) {
            assertEquals(3, in.available());
        }
        assertEquals("image/png", app.getContentResolver().getType(image));
        // only files inside the files directory
        Files.write(new File(app.getFilesDir().getParentFile(), "private.txt").toPath(), new byte[] {1});
        // A path with ".." that leads out of the files directory is refused with
        // FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> app.getContentResolver().openInputStream(
                Uri.parse("content://" + PACKAGE + "/../private.txt")));

        // Without "image", share starts no activity at all.
        ZenSDK.share("{\"title\":\"Big win\",\"content\":\"Join me\",\"url\":\"https://x.test/i\"}");
        assertNull(nextStarted());
    }

    /**
     * Idles the main looper first so that a posted show has already happened; a dismissed dialog
     * counts as none.
     */
    private static android.app.AlertDialog shownDialog() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The next activity started, by the UI or the GL thread; null when none comes. */
    private static Intent nextStarted() throws InterruptedException {
        // Polls up to 50 times, 10 ms apart (about half a second), because a start from the GL
        // thread can arrive late.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        return null;
    }
}
