package net.garrimex.utils;

import android.text.TextUtils;

import net.garrimex.common.API;

/**
 * Content pages are loaded without a base url, so their host-relative links ("/...") are pointed
 * at the configured host.
 */
public class DomainSupportHelper {

    /**
     * For example, src="/img/a.png" becomes src=" + REQUEST_SCHEME + HOST_URL + "/img/a.png". Only
     * double-quoted attributes match.
     */
    public static String getAdjustedUrl(String content) {
        if (TextUtils.isEmpty(content)) {
            // Null or empty content gives an empty string.
            return "";
        }
        // "//host/..." is left alone: it only lacks the scheme.
        return content.replaceAll("(src|href)=\"/(?!/)", "$1=\"" + API.REQUEST_SCHEME + API.HOST_URL + "/");
    }
}
