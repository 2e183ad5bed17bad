/*
 * Bridges FAQ content pages to native code, the same way as BridgeWebViewClient, and also seeds
 * the page's localStorage at every page start. injectLocalStorage builds a payload with "locale"
 * texts and "config" values from static configuration, the user profile, ticket status and the
 * bundle, so page script can read them while it loads. The page reports back through
 * GarriMexDispatch, showImage and log, and only the tracking, contact-us and image-preview types
 * are handled. setupFaqContentClient should run before a page starts loading, because the bundle
 * and listener are read during that load.
 */
package net.garrimex.ui.webkit.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.Const;
import net.garrimex.common.CustomConfig;
import net.garrimex.common.UserProfile;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.TicketStatusTracker;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.TLog;

import org.json.JSONObject;

public class FaqContentWebViewClient extends GarriMexWebViewClient {
	/**
	 * Type 4, which BridgeWebViewClient treats as a form click, has no case here and is ignored.
	 */
	private static final int JS_DISPATCH_TYPE_TRACK = 1;
	private static final int JS_DISPATCH_TYPE_CONTACT_US = 2;
	private static final int JS_DISPATCH_TYPE_CHECKOUT_IMAGE = 3;
	private Bundle bundle;
	private Context context;
	private Fragment fragment;
	private OnDispatchListener onDispatchListener;

	public FaqContentWebViewClient(Context context, WebView webView, GarriMexWebProgress webProgress) {
		super(context, webView, webProgress);
		webView.addJavascriptInterface(this, "GarriMex");
	}

	/**
	 * The bundle is read on each page start, so setting it after a load has begun leaves
	 * faqEntrances out of that page's payload until the next navigation.
	 */
	public void setupFaqContentClient(Fragment fragment, Bundle bundle, OnDispatchListener onDispatchListener) {
		this.bundle = bundle;
		this.onDispatchListener = onDispatchListener;
		if (fragment != null) {
			this.context = fragment.getContext();
			this.fragment = fragment;
		}
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
		// Seeding at page start lets page script read GarriMexSDKStorage while the page loads, and
		// it is written again for every navigation.
		injectLocalStorage(webView);
	}

	/**
	 * Builds the "locale" and "config" sections and writes them into localStorage under
	 * GarriMexSDKStorage, replacing any earlier value.
	 */
	private void injectLocalStorage(WebView webView) {
		// Display texts, taken from CustomConfig and from string resources through ResResolver,
		// stored under the fixed keys the page looks up.
		final JSONObject locale = JsonHelper.getJsonObject();
		JsonHelper.put(locale, "garrimex_positive_feedback", CustomConfig.InitSetting.commonPositiveFeedbackHint);
		JsonHelper.put(locale, "garrimex_negative_feedback", CustomConfig.InitSetting.commonNegativeFeedbackHint);
		JsonHelper.put(locale, "garrimex_contact_us", CustomConfig.HelpCenter.faqCSEntranceText);
		JsonHelper.put(locale, "garrimex_search_placeholder", CustomConfig.HelpCenter.faqSearchHint);
		JsonHelper.put(locale, "garrimex_yes", ResResolver.getString("garrimex_yes"));
		JsonHelper.put(locale, "garrimex_no", ResResolver.getString("garrimex_no"));
		JsonHelper.put(locale, "garrimex_faq_search_empty", ResResolver.getString("garrimex_faq_search_empty"));
		JsonHelper.put(locale, "garrimex_faq_feedback_suggest", ResResolver.getString("garrimex_faq_feedback_suggest"));
		JsonHelper.put(locale, "garrimex_faq_feedback", ResResolver.getString("garrimex_faq_feedback"));
		JsonHelper.put(locale, "garrimex_enter_content", ResResolver.getString("garrimex_enter_content"));
		JsonHelper.put(locale, "garrimex_related_articles", ResResolver.getString("garrimex_related_articles"));
		JsonHelper.put(locale, "garrimex_helpful_article", ResResolver.getString("garrimex_helpful_article"));
		JsonHelper.put(locale, "garrimex_more_help", ResResolver.getString("garrimex_more_help"));

		// Values are read at each page start, so changes in CustomConfig, UserProfile or
		// TicketStatusTracker reach the page only on its next navigation.
		final JSONObject config = JsonHelper.getJsonObject();
		JsonHelper.put(config, "appId", Const.APP_ID);
		JsonHelper.put(config, "language", Const.CORRECT_LANGUAGE);
		JsonHelper.put(config, "userId", UserProfile.USER_ID);
		JsonHelper.put(config, "username", UserProfile.USER_NAME);
		JsonHelper.put(config, "enableFaqEvaluation", CustomConfig.InitSetting.isEvaluationForAnswerPageEnable);
		JsonHelper.put(config, "enableFaqSuggestion", CustomConfig.InitSetting.isFaqUnhelpfulFeedbackEnable);
		// Without a bundle the key is left out; with a bundle that lacks "faq_support_moment" it
		// falls back to an empty string.
		if (bundle != null) {
			JsonHelper.put(config, "faqEntrances",
					bundle.getString("faq_support_moment", ""));
		}
		// True if either flag is set; for example, no unread messages but an active ticket still
		// gives true.
		JsonHelper.put(config, "ticketActiveOrUnread", TicketStatusTracker.hasUnreadMsg || TicketStatusTracker.isTicketActive);

		// The result has the shape {"locale":{...},"config":{...}}, the same as
		// BridgeUtil.getFAQContentData except that enableFaqIcon is absent and no sdkVersion is
		// added.
		final JSONObject jsonObject = JsonHelper.getJsonObject();
		JsonHelper.put(jsonObject, "locale", locale);
		JsonHelper.put(jsonObject, "config", config);

		// pass the JSON as an object literal so quotes in its values cannot break out of a JS string
		String script = "window.localStorage.setItem('GarriMexSDKStorage', JSON.stringify(" + jsonObject + "));";
		// onPageStarted runs on the main thread, where WebView requires evaluateJavascript to be
		// called; the null callback discards the script's result.
		webView.evaluateJavascript(script, null);
	}

	@JavascriptInterface
	public void log(String message) {
		// Page log messages go to TLog under this class's tag.
		TLog.d("FaqContentWebViewClient", "Log: " + message);
	}

	@JavascriptInterface
	public void GarriMexDispatch(String json) {
		JSONObject jsonObject = JsonHelper.getJsonObject(json);
		final int type = jsonObject.optInt("type", -1);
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
				// A missing extendData is still read for all three fields, so the tracker may
				// receive empty values instead of the call being skipped.
				extendDataObject  = JsonHelper.getJsonObject(dataObject, "extendData"); // mainId, contentId, title
				mainId = JsonHelper.optString(extendDataObject, "mainId");
				contentId = JsonHelper.optString(extendDataObject, "contentId");
				title = JsonHelper.optString(extendDataObject, "title");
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
						// Only the 154 case also passes the "feedback" text from extendData.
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
				// Fragment first, context as fallback; with neither set, the preview request is
				// dropped.
				if (fragment != null) {
					PreviewActivity.startAct(fragment, PreviewInfo.get(data));
				} else if (context != null) {
					PreviewActivity.startAct(context, PreviewInfo.get(data));
				}
				break;
		}
	}

	@JavascriptInterface
	public void showImage(String url) {
		// Takes the raw string, without the type and data wrapping that GarriMexDispatch expects.
		if (fragment != null) {
			PreviewActivity.startAct(fragment, PreviewInfo.get(url));
		} else if (context != null) {
			PreviewActivity.startAct(context, PreviewInfo.get(url));
		}
	}

	/**
	 * Its only callback comes from script on the WebView bridge thread, so implementations must
	 * move UI work to the main thread.
	 */
	public interface OnDispatchListener {
		void onIntentToCustomerService();
	}
}
