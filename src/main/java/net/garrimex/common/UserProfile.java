package net.garrimex.common;

import org.json.JSONObject;

/**
 * The support user: anonymous (empty id and name) until the app logs one in.
 */
public class UserProfile {
    public static String USER_ID = "";
    public static String USER_NAME = "";
    public static String EMAIL = "";
    /**
     * Empty until registerPushToken sets it; it goes out with the login params.
     */
    public static String PUSH_TOKEN = "";
    /** The app's custom properties and the tags of the last page opened. */
    public static JSONObject CUSTOM_DATA = new JSONObject();
}
