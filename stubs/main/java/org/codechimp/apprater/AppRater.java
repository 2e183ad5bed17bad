/*
 * REPLACEMENT (stubs/): the AppRater library is not served. This small working replacement counts
 * the app's launches and the days since the first one, and past both thresholds offers the rate
 * dialog: Rate opens the store link, Later asks again at a later launch, No thanks never again.
 */
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
    private static final String PREFS = "apprater";
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static void app_launched(Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        long launches = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", System.currentTimeMillis());
        prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", firstLaunch)
                .putString("url", url).apply();
        if (launches >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MS) {
            showRateDialog(context);
        }
    }

    public static void showRateDialog(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Dialog text is fixed English here, whereas the library loads localised string resources.
        new AlertDialog.Builder(context)
                .setTitle("Rate this game")
                .setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the URL saved by app_launched, not the library's store link built
                        // from the package name.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getString("url", ""))));
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong("launch_count", 0).apply();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }
}
