/*
 * Holds a url and a file name, both fixed after construction, and is Serializable so it can travel
 * as an intent extra. The one-argument factory stores an empty name, which PreviewActivity treats
 * as an image.
 */
package net.garrimex.ui.preview.data;

import java.io.Serializable;

/**
 * What the preview shows: a url and, for a file, its name.
 */
public class PreviewInfo implements Serializable {
    private final String url;
    private final String fileName;

    private PreviewInfo(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public static PreviewInfo get(String url) {
        return new PreviewInfo(url, "");
    }

    public static PreviewInfo get(String url, String fileName) {
        return new PreviewInfo(url, fileName);
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }
}
