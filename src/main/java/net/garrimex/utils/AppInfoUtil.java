/*
 * Reads the app's display label and opens a url in whichever activity handles ACTION_VIEW.
 */
package net.garrimex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppInfoUtil {

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static void openWithBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context start the activity; startActivity throws
        // ActivityNotFoundException if nothing handles the url.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
