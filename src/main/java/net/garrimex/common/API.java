package net.garrimex.common;

/**
 * Server addresses of the support SDK. The host is the domain given at init; paths are joined to
 * REQUEST_SCHEME + HOST_URL by GarriMexRequest.
 */
public class API {
    /**
     * Not final: paths are joined to this and HOST_URL at request time. HOST_URL is empty until
     * init sets it.
     */
    public static String REQUEST_SCHEME = "https://";
    public static String HOST_URL = "";

    public static final String INIT = "/api/v1/init";
    public static final String LOGIN = "/api/v1/login";
    public static final String FAQ_LIST = "/api/v1/faqs";
    public static final String STATISTIC = "/api/v1/statistic";
    public static final String TRACK = "/api/v1/track";
    public static final String CONVERSATION = "/api/v1/conversation";
    /** The help center web page. */
    public static final String HELP_CENTER = "/help";
    /** Replaced by a relative health-check path that the init response gives. */
    public static String HEALTH_STATUS_PATH = "/api/v1/health";
}
