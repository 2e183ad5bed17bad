/*
 * Shows a web page loaded from the arguments' "intent_url", in one of two modes chosen by a flag
 * that newInstance stores in the arguments. In bridge mode a BridgeWebViewClient handles the page
 * and loads attached forms in the same view. When a page finishes, that mode hides the bar and
 * writes the FAQ content data into the page's local storage; otherwise a FaqContentWebViewClient
 * handles the page. Both modes forward a customer-service request, with the arguments, to the host
 * activity, which must implement FaqFlowListener. One GarriMexWebProgress is shared by the view
 * client and the chrome client.
 */
package net.garrimex.ui.webkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.garrimex.ui.faq.FaqFlowListener;
import net.garrimex.ui.webkit.client.BridgeWebViewClient;
import net.garrimex.ui.webkit.client.FaqContentWebViewClient;
import net.garrimex.ui.webkit.client.bridge.BridgeUtil;
import net.garrimex.utils.ResResolver;

/**
 * A web page of the host at the bundle's "intent_url": the help center (FaqContentWebViewClient)
 * or a page opened by a page hop (BridgeWebViewClient).
 */
public class GarriMexWebFragment extends Fragment {
    private static final String KEY_BRIDGE = "garrimex_bridge";

    public static GarriMexWebFragment newInstance(Bundle bundle, boolean bridge) {
        // The caller's bundle is copied, so adding the flag leaves it unchanged.
        Bundle args = new Bundle(bundle);
        args.putBoolean(KEY_BRIDGE, bridge);
        GarriMexWebFragment fragment = new GarriMexWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resources are looked up by name, and getIdentifier returns 0 for an unknown name, which
        // inflation rejects.
        return inflater.inflate(ResResolver.getLayoutId("garrimex_fragment_web"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = requireArguments();
        // The cast throws ClassCastException if the host activity does not implement
        // FaqFlowListener.
        final FaqFlowListener flowListener = (FaqFlowListener) requireActivity();
        final GarriMexWebView webView = view.findViewById(ResResolver.getViewId("garrimex_web_view"));
        final GarriMexWebProgress progress = view.findViewById(ResResolver.getViewId("garrimex_progress_bar"));
        if (args.getBoolean(KEY_BRIDGE)) {
            BridgeWebViewClient client = new BridgeWebViewClient(getContext(), webView, progress);
            client.setup(this, args, new BridgeWebViewClient.OnDispatchListener() {
                @Override
                public void onIntentToCustomerService() {
                    flowListener.onIntentToCustomerService(args);
                }

                @Override
                public void onFaqAttachedFormClicked(final String url) {
                    // called on the page's script thread; the web view takes calls on its own only
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }

                @Override
                public void onPageFinished() {
                    progress.hide();
                    BridgeUtil.saveToLocalStorage(webView, BridgeUtil.getFAQContentData(args));
                }
            });
            webView.setWebViewClient(client);
        } else {
            FaqContentWebViewClient client = new FaqContentWebViewClient(getContext(), webView, progress);
            client.setupFaqContentClient(this, args, new FaqContentWebViewClient.OnDispatchListener() {
                @Override
                public void onIntentToCustomerService() {
                    flowListener.onIntentToCustomerService(args);
                }
            });
            webView.setWebViewClient(client);
        }
        // Both clients are installed before loadUrl, so they see the first page's progress and
        // callbacks.
        webView.setWebChromeClient(new GarriMexWebChromeClient(this, progress));
        webView.loadUrl(args.getString("intent_url"));
    }
}
