package net.garrimex.common;

public class Const {
    /**
     * Empty until GarriMexSDK.init. APP_ID is sent as the appId header on every request.
     */
    public static String APP_ID = "";
    public static String APP_KEY = "";
    /** The device language given at init. */
    public static String ORIGINAL_LANGUAGE = "";
    /** The language the server answers in, from the init response. */
    public static String CORRECT_LANGUAGE = "";
    /** Health-check frequency (seconds) from the init response; 0 until then. */
    public static int HEALTH_CHECK_INIT_FREQ = 0;
    /** True while a page nested in the host (such as the maintenance page) is resumed. */
    public static boolean isNestedFragmentOnResume = false;
}
