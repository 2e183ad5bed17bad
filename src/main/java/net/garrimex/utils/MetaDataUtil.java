/*
 * Looks up a key in the app's own manifest meta-data, ignoring case, and reports whether its value
 * reads as "true" in any letter case.
 */
package net.garrimex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class MetaDataUtil {
    public static final String KEY_IMMERSIVE = "garrimex_immersive";

    public static boolean check(Context context, String key) {
        try {
            if (context != null && !TextUtils.isEmpty(key)) {
                ApplicationInfo appInfo = context
                        .getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    for (String name : appInfo.metaData.keySet()) {
                        if (key.equalsIgnoreCase(name)) {
                            // String.valueOf makes a boolean true and the text "true" match alike;
                            // a null value becomes "null" and fails.
                            return "true".equalsIgnoreCase(String.valueOf(appInfo.metaData.get(name)));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // A null context, empty key, missing meta-data, no match or any lookup exception all give
        // false.
        return false;
    }
}
