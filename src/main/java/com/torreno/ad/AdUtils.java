/*
 * Keeps the activity passed to initAdUtils and uses its package manager to read the app's own
 * manifest meta-data.
 */
package com.torreno.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AdUtils {
    private static Activity sActivity;

    public static void initAdUtils(Activity activity) {
        sActivity = activity;
    }

    /** As ZenSDK reads it: the manifest's GameEnvironment meta-data is exactly "sandbox". */
    public static boolean isInSandBoxMode() {
        // initAdUtils must run first, since sActivity is used directly here; a package-not-found
        // error also gives false.
        try {
            ApplicationInfo info = sActivity.getPackageManager()
                    .getApplicationInfo(sActivity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && "sandbox".equals(info.metaData.getString("GameEnvironment"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
