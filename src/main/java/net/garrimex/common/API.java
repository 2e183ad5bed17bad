package net.garrimex.common;

/**
 * Server addresses of the support SDK. The host is the domain given at init; paths are joined to
 * REQUEST_SCHEME + HOST_URL by GarriMexRequest.
 */
public class API {
    public static String REQUEST_SCHEME = "https://";
    public static String HOST_URL = "";

    public static final String INIT = "/api/v1/init";
    /** Replaced by a relative health-check path that the init response gives. */
    public static String HEALTH_STATUS_PATH = "/api/v1/health";
}
