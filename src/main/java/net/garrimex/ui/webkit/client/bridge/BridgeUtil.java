/*
 * Splits building the FAQ page payload from writing it into a WebView, using static methods that
 * keep no state. getFAQContentData assembles the "locale" and "config" sections from static
 * configuration and an optional bundle. saveToLocalStorage adds an sdkVersion field, copies the
 * top-level keys of any given object beside it and stores the result. clearLocalStorage deletes
 * that same entry.
 */
package net.garrimex.ui.webkit.client.bridge;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.Iterator;

import net.garrimex.common.Const;
import net.garrimex.common.CustomConfig;
import net.garrimex.common.UserProfile;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.TicketStatusTracker;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;

/**
 * Helpers that build the FAQ page payload and keep it in the page's localStorage under the key
 * GarriMexSDKStorage.
 */
public class BridgeUtil {
	/**
	 * Reads static configuration at call time, so a payload built earlier does not reflect later
	 * changes; a null bundle leaves faqEntrances out.
	 */
	public static JSONObject getFAQContentData(Bundle bundle) {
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

		final JSONObject config = JsonHelper.getJsonObject();
		JsonHelper.put(config, "appId", Const.APP_ID);
		JsonHelper.put(config, "language", Const.CORRECT_LANGUAGE);
		JsonHelper.put(config, "userId", UserProfile.USER_ID);
		JsonHelper.put(config, "username", UserProfile.USER_NAME);
		JsonHelper.put(config, "enableFaqEvaluation", CustomConfig.InitSetting.isEvaluationForAnswerPageEnable);
		JsonHelper.put(config, "enableFaqSuggestion", CustomConfig.InitSetting.isFaqUnhelpfulFeedbackEnable);
		// Present only in this payload, not in the one FaqContentWebViewClient builds inline.
		JsonHelper.put(config, "enableFaqIcon", CustomConfig.HelpCenter.isFaqHotTopicItemIconVisible);
		if (bundle != null) {
			JsonHelper.put(config, "faqEntrances",
					bundle.getString("faq_support_moment", ""));
		}
		JsonHelper.put(config, "ticketActiveOrUnread", TicketStatusTracker.hasUnreadMsg || TicketStatusTracker.isTicketActive);

		JSONObject jsonObject = JsonHelper.getJsonObject();
		JsonHelper.put(jsonObject, "locale", locale);
		JsonHelper.put(jsonObject, "config", config);
		return jsonObject;
	}

	/**
	 * A null WebView does nothing, and a null dataObject stores only sdkVersion. For example,
	 * {"locale":{...},"config":{...}} is stored as
	 * {"sdkVersion":...,"locale":{...},"config":{...}}.
	 */
	public static void saveToLocalStorage(WebView webView, JSONObject dataObject) {
		if (webView != null) {
			JSONObject jsonObject = JsonHelper.getJsonObject();
			JsonHelper.put(jsonObject, "sdkVersion", "4.7.13");
			if (dataObject != null) {
				// Only top-level keys are walked; each value is placed as it is under the same
				// key.
				for (Iterator<String> keys = dataObject.keys(); keys.hasNext(); ) {
					String key = keys.next();
					JsonHelper.put(jsonObject, key, dataObject.opt(key));
				}
			}
			// setItem replaces the whole entry, so any key from an earlier save that is missing
			// from this payload disappears.
			String script = "window.localStorage.setItem('GarriMexSDKStorage', JSON.stringify(" + jsonObject + "));";
			// Like other evaluateJavascript calls, this has to run on the main thread; the result
			// is ignored.
			webView.evaluateJavascript(script, null);
		}
	}

	/**
	 * Removes only the GarriMexSDKStorage entry and leaves other localStorage keys alone; a null
	 * WebView does nothing.
	 */
	public static void clearLocalStorage(WebView webView) {
		if (webView != null) {
			// Any earlier sdkVersion, locale and config are removed together, since they are
			// stored as a single entry.
			String script = "window.localStorage.removeItem('GarriMexSDKStorage');";
			webView.evaluateJavascript(script, null);
		}
	}
}
