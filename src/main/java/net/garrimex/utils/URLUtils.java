/*
 * Helpers for URL strings: percent encoding and decoding, reading one query parameter, and testing
 * for or removing "name=value" query segments. getQueryMap passes each value through
 * encodeWithoutConflicts so it is encoded once, and getQueryParam decodes it again. contains and
 * removeParametersFromUrl split the URL with getUrlSplits, which first turns "&amp;" into "&".
 */
package net.garrimex.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class URLUtils {
    public static String encode(String str) {
        if (str != null && !str.isEmpty()) {
            try {
                // Null or empty input gives "". The byte round trip uses the platform charset,
                // which on Android is UTF-8, and URLEncoder writes a space as "+".
                return URLEncoder.encode(
                        new String(str.getBytes(), StandardCharsets.UTF_8), "UTF-8");
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    public static String decode(String str) {
        if (str != null && !str.isEmpty()) {
            try {
                return URLDecoder.decode(
                        new String(str.getBytes(), StandardCharsets.UTF_8),
                        "UTF-8");
            } catch (Exception e) {
                // An invalid escape such as "%zz" makes decoding fail, and the input comes back
                // unchanged.
                e.printStackTrace();
                return str;
            }
        }
        return "";
    }

    public static String getQueryParam(String url, String name) {
        try {
            URL u = new URL(url);
            String query = u.getQuery();
            if (TextUtils.isEmpty(query)) {
                String[] urls = url.split("\\?");
                if (urls.length >= 2) {
                    query = urls[1];
                }
            }
            String param = getQueryMap(query).get(name);
            if (param != null) {
                // Map values were encoded once by getQueryMap, so decoding here yields "x y"
                // whether the URL held "x y" or "x%20y".
                return URLDecoder.decode(param, "UTF-8");
            }
        } catch (Exception e) {
        }
        // A malformed URL, a missing parameter or any decoding error gives "".
        return "";
    }

    public static Map<String, String> getQueryMap(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            String[] params = query.split("&");
            for (String param : params) {
                int index = param.indexOf("=");
                // Only segments whose "=" is neither first nor last count, so "a=", "=b" and
                // "flag" are skipped. The value runs from the first "=", and a repeated name keeps
                // its last value.
                if (index > 0 && index < param.length() - 1) {
                    String name = param.substring(0, index);
                    String value = param.substring(index + 1);
                    value = encodeWithoutConflicts(value);
                    map.put(name, value);
                }
            }
        }
        return map;
    }

    public static boolean contains(String url, String... parameters) {
        if (TextUtils.isEmpty(url) || parameters == null || parameters.length == 0) {
            return false;
        } else {
            String[] urlSplits = getUrlSplits(url);
            String query = urlSplits[1];
            if (TextUtils.isEmpty(query)) {
                return false;
            } else {
                // Whole "name=value" segments are compared exactly, so "a=1" is found in
                // "?a=1&b=2" but a bare "a" is not.
                List<String> strings = Arrays.asList(query.split("&"));
                for (String parameter : parameters) {
                    if (strings.contains(parameter)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String removeParametersFromUrl(String url, String... parameters) {
        String decodedUrl = url;
        if (!TextUtils.isEmpty(url) && parameters != null && parameters.length != 0) {
            try {
                String[] urlSplits = getUrlSplits(url);
                String query = urlSplits[1];
                if (TextUtils.isEmpty(query)) {
                    return url;
                } else {
                    List<String> keys = Arrays.asList(parameters);
                    String[] split = query.split("&");
                    StringBuilder querySb = new StringBuilder();
                    for (String s : split) {
                        String[] strings = s.split("=");

                        // A segment is kept only if splitting on "=" gives exactly two parts and
                        // its name is not listed, so "flag", "a=" and "a=b=c" are dropped too.
                        if (strings.length == 2 && !keys.contains(strings[0])) {
                            if (querySb.length() > 0) {
                                querySb.append("&");
                            }

                            querySb.append(s);
                        }
                    }

                    // The result has any "&amp;" decoded even when no parameter was removed.
                    decodedUrl = urlSplits[0] + (querySb.length() > 0 ? "?" + querySb : "");
                }
            } catch (Exception ignored) {
            }
        }
        // With an empty URL, no parameters or an exception, the input is returned as given.
        return decodedUrl;
    }

    /**
     * Always returns two elements: the base and the query, which may be ""; "&amp;" is turned into
     * "&" before splitting.
     */
    public static String[] getUrlSplits(String decodedUrl) {
        if (!TextUtils.isEmpty(decodedUrl)) {
            try {
                decodedUrl = getDecodedUrl(decodedUrl);
                // The limit of 2 keeps any later "?" in the query: "a?b?c" gives "a" and "b?c".
                String[] urlSplits = decodedUrl.split("\\?", 2);
                if (urlSplits.length == 2) {
                    return urlSplits;
                } else {
                    return new String[]{urlSplits[0], ""};
                }
            } catch (Exception ignored) {
            }
        }
        return new String[]{"", ""};
    }

    public static String getDecodedUrl(String url) {
        return !TextUtils.isEmpty(url) ? url.replace("&amp;", "&") : url;
    }

    public static String encodeWithoutConflicts(String source) {
        try {
            // A value equal to its own decoding is taken as not yet encoded and gets encoded. "ab"
            // stays "ab", while "a%20b" and "a+b" decode differently and are kept as they are.
            if (source.equals(URLDecoder.decode(source, "UTF-8"))) {
                source = encode(source);
            }
        } catch (UnsupportedEncodingException ignored) {
        } catch (IllegalArgumentException notEncoded) {
            // A "%" without two hex digits after it: the value is not encoded yet.
            source = encode(source);
        }
        return source;
    }
}
