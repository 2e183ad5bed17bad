/*
 * Feeds the page's load progress, 0 to 100, into the shared progress bar and hides the bar once
 * progress reaches 100. Each title the page reports becomes the host activity's title.
 */
package net.garrimex.ui.webkit;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Moves the page's progress bar and gives the host the page's title.
 */
public class GarriMexWebChromeClient extends WebChromeClient {
    private final Fragment mFragment;
    private final GarriMexWebProgress mWebProgress;

    public GarriMexWebChromeClient(Fragment fragment, GarriMexWebProgress webProgress) {
        mFragment = fragment;
        mWebProgress = webProgress;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mWebProgress.setProgress(newProgress);
        if (newProgress >= 100) {
            mWebProgress.hide();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // requireActivity throws when the fragment is not attached, so a title that arrives after
        // the fragment is detached is dropped.
        if (mFragment.isAdded()) {
            mFragment.requireActivity().setTitle(title);
        }
    }
}
