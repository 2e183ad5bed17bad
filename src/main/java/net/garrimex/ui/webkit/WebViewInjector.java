/*
 * Keeps one shared host fragment and exposes to a page's script an object named "GarriMex", whose
 * showImage(url) opens the image preview from that fragment. setHostFragment must be called before
 * inject, because the fragment is captured at injection and a later change does not reach pages
 * already injected.
 */
package net.garrimex.ui.webkit;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;

/**
 * Gives a content page the script interface "GarriMex" (showImage opens the preview from the host
 * fragment).
 */
public class WebViewInjector {
    private static final WebViewInjector sInstance = new WebViewInjector();
    private Fragment mHostFragment;

    public static WebViewInjector getInstance() {
        return sInstance;
    }

    public WebViewInjector setHostFragment(Fragment fragment) {
        mHostFragment = fragment;
        return this;
    }

    public void inject(WebView webView, WebViewClient webViewClient) {
        final Fragment host = mHostFragment;
        webView.addJavascriptInterface(new Object() {
            // Only methods with this annotation are visible to the page's script.
            @JavascriptInterface
            public void showImage(String url) {
                PreviewActivity.startAct(host, PreviewInfo.get(url));
            }
        }, "GarriMex");
    }
}
