package net.garrimex.utils;

import android.content.Context;

import net.garrimex.GarriMexSDK;

/**
 * Looks up the app's resources by name, so the SDK's code needs no R class of its own.
 */
public class ResResolver {

    /**
     * Names are looked up in the app's package. The result is 0 when no resource of that name and
     * type exists.
     */
    public static int getIdentifier(String name, String type) {
        Context context = GarriMexSDK.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public static String getString(String name) {
        int id = getIdentifier(name, "string");
        // A missing string gives "" instead of throwing.
        return id == 0 ? "" : GarriMexSDK.getContext().getString(id);
    }
}
