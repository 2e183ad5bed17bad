/*
 * Tells image and video urls apart by extension, ignoring case and matching the whole string with
 * an optional query or fragment after it. For example, "a.JPG?w=2" matches and "a.jpg/b" does not.
 */
package net.garrimex.utils;

import java.util.regex.Pattern;

public class RegexUtil {
    private static final Pattern IMAGE = Pattern.compile("(?i).*\\.(png|jpg|jpeg|gif)([?#].*)?");
    private static final Pattern VIDEO = Pattern.compile("(?i).*\\.(mp4|3gp|mkv|webm)([?#].*)?");

    public static boolean isImageFile(String url) {
        return url != null && IMAGE.matcher(url).matches();
    }

    public static boolean isVideoFile(String url) {
        return url != null && VIDEO.matcher(url).matches();
    }
}
