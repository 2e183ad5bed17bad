package net.garrimex.ui.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The SDK's web view: script and DOM storage on, as its pages need.
 */
public class GarriMexWebView extends WebView {

    public GarriMexWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These are set in the constructor, so an inflated view has them before any page loads.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
