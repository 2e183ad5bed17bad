/*
 * Connects page script in a WebView to native code. The constructor registers this client as a
 * script object, setup supplies the fragment, context and listener, and messages sent to
 * GarriMexDispatch or showImage are routed to statistics tracking, the image preview screen or the
 * listener. Before setup runs, the fragment, context and listener are null, so previews are
 * dropped and listener callbacks skipped, while tracking still runs. onPageFinished lets the base
 * class run first, then tells the listener.
 */
package net.garrimex.ui.webkit.client;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebViewClient;

import org.json.JSONObject;

/**
 * WebView client that exposes itself to page script as "GarriMex" and routes page messages to
 * tracking, image preview and the listener set in setup().
 */
public class BridgeWebViewClient extends GarriMexWebViewClient {
	/**
	 * Codes matched against the "type" field of each dispatched message; they have to agree with
	 * the numbers the page script sends.
	 */
	private static final int JS_DISPATCH_TYPE_TRACK = 1;
	private static final int JS_DISPATCH_TYPE_CONTACT_US = 2;
	private static final int JS_DISPATCH_TYPE_CHECKOUT_IMAGE = 3;
	private static final int JS_DISPATCH_TYPE_FORM_CLICKED = 4;
	private Bundle bundle;
	private Context context;
	private Fragment fragment;
	private OnDispatchListener onDispatchListener;

	public BridgeWebViewClient(Context context, WebView webView, GarriMexWebProgress webProgress) {
		super(context, webView, webProgress);
		// The object is registered under "GarriMex" before any page loads, so only methods marked
		// @JavascriptInterface are callable from script.
		webView.addJavascriptInterface(this, "GarriMex");
	}

	/**
	 * The bundle and listener are replaced even with null, but a null fragment leaves the fragment
	 * and context as they were, so previews keep using the last fragment given.
	 */
	public void setup(Fragment fragment, Bundle bundle, OnDispatchListener onDispatchListener) {
		this.bundle = bundle;
		this.onDispatchListener = onDispatchListener;
		if (fragment != null) {
			this.context = fragment.getContext();
			this.fragment = fragment;
		}
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);

		// Null when setup has not run yet or was given no listener.
		if (onDispatchListener != null) {
			onDispatchListener.onPageFinished();
		}
	}

	@JavascriptInterface
	public void log(String message) {

	}

	@JavascriptInterface
	public void GarriMexDispatch(String json) {
		JSONObject jsonObject = JsonHelper.getJsonObject(json);
		// A missing "type" yields -1, which matches no case, so the message is ignored.
		final int type = jsonObject.optInt("type", -1);
		// "data" is taken as text; tracking and form clicks parse it again as its own JSON object,
		// while image previews pass it unchanged to PreviewInfo.get.
		final String data = JsonHelper.optString(jsonObject, "data");
		JSONObject dataObject;
		int statsType;
		JSONObject extendDataObject;
		String mainId;
		String contentId;
		String title;
		switch (type) {
			case JS_DISPATCH_TYPE_TRACK:
				dataObject = JsonHelper.getJsonObject(data);
				statsType = dataObject.optInt("statsType", -1);
				extendDataObject  = JsonHelper.getJsonObject(dataObject, "extendData"); // mainId, contentId, title
				mainId = JsonHelper.optString(extendDataObject, "mainId");
				contentId = JsonHelper.optString(extendDataObject, "contentId");
				title = JsonHelper.optString(extendDataObject, "title");
				// For example, a message with type 1 and data
				// {"statsType":153,"extendData":{"mainId":"a","contentId":"b","title":"c"}} calls
				// markedUnhelpful("a","b","c"); any other statsType, including the -1 default,
				// records nothing.
				switch (statsType) {
					case 152: {
						// 答案标记有用
						StatisticTracker.getInstance().markedHelpful(mainId, contentId, title);
						break;
					}
					case 153: {
						// 答案标记没用
						StatisticTracker.getInstance().markedUnhelpful(mainId, contentId, title);
						break;
					}
					case 154: {
						/// 标记没用答案时反馈
						String answerBodyFeedbackText = JsonHelper.optString(extendDataObject, "feedback");
						// Only this case also reads "feedback" from extendData.
						StatisticTracker.getInstance().submitSuggestion(mainId, contentId, title, answerBodyFeedbackText);
						break;
					}
				}
				break;
			case JS_DISPATCH_TYPE_CONTACT_US:
				if (onDispatchListener != null) {
					onDispatchListener.onIntentToCustomerService();
				}
				break;
			case JS_DISPATCH_TYPE_CHECKOUT_IMAGE:
				// The fragment launch is tried first and the context is only a fallback; with
				// neither set, the request is dropped.
				if (fragment != null) {
					PreviewActivity.startAct(fragment, PreviewInfo.get(data));
				} else if (context != null) {
					PreviewActivity.startAct(context, PreviewInfo.get(data));
				}
				break;
			case JS_DISPATCH_TYPE_FORM_CLICKED:
				if (onDispatchListener != null) {
					// Data is parsed only when a listener can receive the extracted "url".
					dataObject = JsonHelper.getJsonObject(data);
					onDispatchListener.onFaqAttachedFormClicked(JsonHelper.optString(dataObject, "url"));
				}
				break;
		}
	}

	/**
	 * Script entry that opens a preview straight from the raw string, without the type and data
	 * wrapping that GarriMexDispatch expects.
	 */
	@JavascriptInterface
	public void showImage(String url) {
		// Same fragment-first fallback as the dispatch preview case.
		if (fragment != null) {
			PreviewActivity.startAct(fragment, PreviewInfo.get(url));
		} else if (context != null) {
			PreviewActivity.startAct(context, PreviewInfo.get(url));
		}
	}

	/**
	 * Calls that come from script arrive on the WebView's bridge thread rather than the main
	 * thread, so UI work in onIntentToCustomerService and onFaqAttachedFormClicked has to be
	 * posted to the main thread; onPageFinished comes through the WebViewClient callback.
	 */
	public interface OnDispatchListener {
		void onIntentToCustomerService();
		void onFaqAttachedFormClicked(String url);

		void onPageFinished();
	}
}
