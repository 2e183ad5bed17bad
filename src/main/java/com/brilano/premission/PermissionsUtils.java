/*
 * A single shared helper in which checkPermissions either reports success at once or stores the
 * callback and starts a system request. onRequestPermissionsResult, called by the activity, then
 * reports the answer to that stored callback once.
 */
package com.brilano.premission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions: granted ones pass at once, the rest are asked for and the answer that the
 * activity hands back (onRequestPermissionsResult) is reported.
 */
public class PermissionsUtils {
    /**
     * Marks this helper's requests, so results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 2001;
    private static final PermissionsUtils sInstance = new PermissionsUtils();
    /**
     * Holds one pending callback; a second request made before the answer arrives replaces the
     * first.
     */
    private IPermissionsResult mResult;

    public static PermissionsUtils getInstance() {
        return sInstance;
    }

    public boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public void checkPermissions(Activity activity, String[] permissions, IPermissionsResult result) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                mResult = result;
                // If any permission is missing, the whole array is requested, including the ones
                // already granted.
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                return;
            }
        }
        // An empty array has nothing to check and passes at once.
        result.passPermissions();
    }

    /** An empty answer (the request was cancelled) counts as forbidden. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mResult == null) {
            return;
        }
        IPermissionsResult result = mResult;
        // Cleared before reporting, so a repeated result for the same request does nothing.
        mResult = null;
        // Every permission must be granted: results of granted and denied together forbid.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            result.passPermissions();
        } else {
            result.forbidPermissions();
        }
    }

    public interface IPermissionsResult {
        void passPermissions();

        void forbidPermissions();
    }
}
