/*
 * Shows the given progress bar when a page starts and hides it when the page finishes, and does
 * nothing for a null bar. When built with openLinksInBrowser, link navigations are handed to an
 * external browser instead of loading in the view.
 */
package net.garrimex.ui.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.garrimex.utils.AppInfoUtil;

/**
 * Shows the progress while a page loads; links open in the browser when asked.
 */
public class GarriMexWebViewClient extends WebViewClient {
    private final Context mContext;
    private final GarriMexWebProgress mWebProgress;
    private final boolean mOpenLinksInBrowser;

    public GarriMexWebViewClient(Context context, WebView webView, GarriMexWebProgress webProgress) {
        // With this constructor, links load in the view.
        this(context, webView, webProgress, false);
    }

    public GarriMexWebViewClient(Context context, WebView webView, GarriMexWebProgress webProgress, boolean openLinksInBrowser) {
        mContext = context;
        mWebProgress = webProgress;
        mOpenLinksInBrowser = openLinksInBrowser;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        if (mWebProgress != null) {
            mWebProgress.show();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (mWebProgress != null) {
            mWebProgress.hide();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        if (mOpenLinksInBrowser) {
            // Returning true tells the WebView not to load the url itself, while false lets it
            // load in place.
            AppInfoUtil.openWithBrowser(mContext, request.getUrl().toString());
            return true;
        }
        return false;
    }
}
