/*
 * Shows one cached FAQ answer. The ids in the arguments bundle are handed to the presenter, and
 * refreshQuestionContent then fills the screen: HTML that is recolored and font-scaled in a
 * WebView, an optional attached-form button, a rating view and a card list of related articles.
 * showEntranceAfterEvaluated carries a negative rating forward to onResume, which shows the
 * service entrance again. onResume also hides the form button and hands off to customer service
 * once a ticket becomes active. Back presses go through WebView history first.
 */
package net.garrimex.ui.faq;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.common.API;
import net.garrimex.common.CustomConfig;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.logic.cs.TicketStatusTracker;
import net.garrimex.data.logic.cs.rpa.helper.ResponseHelper;
import net.garrimex.data.logic.faq.FaqPresenter;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.data.model.rpa.msg.bot.FormUrl;
import net.garrimex.data.track.event.EventTracker;
import net.garrimex.ui.adapter.faq.FaqCardLayoutAdapter;
import net.garrimex.ui.webkit.GarriMexWebChromeClient;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebView;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.ui.webkit.WebViewInjector;
import net.garrimex.ui.webkit.client.bridge.BridgeUtil;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.ui.widget.GarriMexEvaluateView;
import net.garrimex.ui.widget.GarriMexFaqCardLayout;
import net.garrimex.ui.widget.GarriMexServiceEntrance;
import net.garrimex.ui.wrapper.FaqSelectedListenerWrapper;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

public class FaqCacheContentFragment extends BaseFaqFragment<FaqPresenter> {

    private GarriMexWebProgress mProgressBar;

    private GarriMexButton mAttachedForm;

    private GarriMexWebView mWebView;

    private GarriMexFaqCardLayout mRecommendedFaqs;

    private GarriMexEvaluateView mEvaluateView;

    private GarriMexServiceEntrance mServiceEntrance;

    private List<FaqListEntity> recommendedList;

    /**
     * Set only after a negative rating when the "faq_support_moment" argument contains "4"; once
     * true it is never cleared, so onResume shows the service entrance on every later resume.
     */
    private boolean showEntranceAfterEvaluated = false;

    public static FaqCacheContentFragment newInstance(Bundle args) {
        FaqCacheContentFragment fragment = new FaqCacheContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initEventAndData(View rootView) {
        ((FrameLayout) get("garrimex_ll_root")).setBackgroundColor(Styles.getColorWithAlpha(CustomConfig.CommonSetting.upperBackgroundColor, CustomConfig.CommonSetting.upperBackgroundAlpha));
        // refreshQuestionContent uses mAttachedForm and mEvaluateView without null checks, so
        // these lookups must have run before an answer is delivered.
        mProgressBar = get("garrimex_progress_bar");
        mAttachedForm = get("garrimex_btn_form");
        mRecommendedFaqs = get("garrimex_rv_recommend");
        mEvaluateView = get("garrimex_evaluate_faq");
        mServiceEntrance = get("garrimex_cs_entrance");
        mWebView = get("garrimex_web_view");

        // Transparent so the root's colored background shows through; the HTML body is also given
        // a transparent background when the content is loaded.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        GarriMexWebViewClient mWebViewClient = new GarriMexWebViewClient(getContext(), mWebView, mProgressBar, true);
        mWebView.setWebViewClient(mWebViewClient);
        WebViewInjector.getInstance().setHostFragment(this).inject(mWebView, mWebViewClient);
        mWebView.setWebChromeClient(new GarriMexWebChromeClient(this, mProgressBar));

        // If modular FAQ from Notification, need to check answer by id
        if (intentMode == 4) {
            mPresenter.prepareFAQNotification();
        }
    }

    @Override
    protected void getBundleAfterDataPrepared(Bundle args) {
        // Get the data from bundle object for prepare the detail faq.
        String sectionId = args.getString("section_id");
        String faqMainId = args.getString("faq_main_id");
        String searchMatch = args.getString("search_match");
        mPresenter.goFetchQuestionContent(sectionId, faqMainId, searchMatch);
        // The title falls back to the app name only when neither a section id nor a search match
        // was passed; otherwise titleText is not touched here.
        if (TextUtils.isEmpty(sectionId) && TextUtils.isEmpty(searchMatch)) {
            this.titleText =  AppInfoUtil.getAppName(getContext());
        }
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_faq_cache_content");
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_faq_content");
    }

    @Override
    public void refreshQuestionContent(final FaqContentEntity faq, String type, String displayId) {
        super.refreshQuestionContent(faq, type, displayId);
        // A null answer shows the empty state, and none of the views below are updated.
        if (null != faq) {
            // The form button is shown only when no ticket is active and both the form title and
            // the form URL are non-empty.
            if (TicketStatusTracker.isTicketActive || TextUtils.isEmpty(faq.getFormTitle())
                    || TextUtils.isEmpty(faq.getFormUrl())) {
                mAttachedForm.setVisibility(View.GONE);
            } else {
                mAttachedForm.setVisibility(View.VISIBLE);
                mAttachedForm.setText(faq.getFormTitle());
                mAttachedForm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The form page is opened through a page-hopping event carrying the
                        // formatted form URL under "intent_url". A login request with null as the
                        // callback argument is then posted.
                        Bundle bundle = getMergedBundle();
                        bundle.putString("intent_url", FormUrl.getFormattedFormUrl(faq.getFormUrl()));
                        EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));

                        JSONObject jsonObject = ResponseHelper.getLoginParams();
                        GarriMexRequest.getInstance().requestPostByJson(API.LOGIN, jsonObject, null);
                    }
                });
            }
            // Pre-set evaluating info.
            mEvaluateView.setFaqData(faq.getFaqTitle(), faq.getFaqMainId(), faq.getFaqContentId());
            // evaluateView may be evaluated, check it firstly.
            if (CustomConfig.InitSetting.isEvaluationForAnswerPageEnable
                    && mPresenter.shouldShowQuestionFooter(faq.getFaqMainId(), faq.getLastUpdateTime())) {
                // State 1 needs both the answer-page evaluation setting and the presenter's check
                // on this answer's main id and last update time; any other case gets state 2.
                mEvaluateView.setEvaluateState(1);
            } else {
                mEvaluateView.setEvaluateState(2);
            }
            mEvaluateView.setOnGarriMexEvaluateViewCallback(new GarriMexEvaluateView.OnGarriMexEvaluateViewCallback() {
                @Override
                public void onEvaluated(boolean isGoodAction) {
                    // Only a negative rating can reveal the entrance. contains() also matches
                    // values such as "14" or "2,4", and the "" default never matches.
                    if (!isGoodAction && getArguments() != null) {
                        String momentValue = getArguments().getString("faq_support_moment", "");
                        if (momentValue.contains("4")) {
                            //show service entrance
                            mServiceEntrance.setVisibility(View.VISIBLE);
                            showEntranceAfterEvaluated = true;
                        }
                    }

                    // Runs for good and bad ratings alike, keyed by main id and last update time.
                    FaqHelper.INSTANCE.afterFaqEvaluated(faq.getFaqMainId(), faq.getLastUpdateTime());
                }
            });

            recommendedList = faq.getRecommendedList();
            // A null or empty list leaves the recommended card layout as it is.
            if (!ListUtil.isListEmpty(recommendedList)) {
                prepareSectionList(recommendedList);
            }

            String htmlData = DomainSupportHelper.getAdjustedUrl(faq.getFaqContent());
            // For a textColor of RGB 51,51,51, primaryText is "color: rgba(51, 51, 51, 1)" and
            // secondaryText ends in "0.3".
            int[] rgb = Styles.getColorRGB(CustomConfig.CommonSetting.textColor);
            String primaryText = String.format("color: rgba(%s, %s, %s, %s)", rgb[0], rgb[1], rgb[2], 1);
            String secondaryText = String.format("color: rgba(%s, %s, %s, %s)", rgb[0], rgb[1], rgb[2], 0.3);
            // Matches only a bare "<body>" tag with no attributes. String.replace changes every
            // occurrence.
            htmlData = htmlData.replace("<body>", String.format("<body style=\"background-color: transparent; %s\">", primaryText));
            htmlData = htmlData.replace("<div style='font-size:14px;color:#CCCCCC;'>", String.format("<div style='font-size:14px; %s'>", secondaryText));
            // (?i) also catches ".MP4" or ".Mov", and it rewrites any such text in the HTML, not
            // just attribute values: "clip.mov" becomes "clip.mov#t=0.01".
            htmlData = htmlData.replaceAll("(?i)(\\.(mp4|mov))", "$1#t=0.01"); // #t=0.01 time offset fragment support video preview.
            // Scaling runs after the div rewrite, so that div's "font-size:14px" is scaled as
            // well.
            htmlData = scaleFaqContent(htmlData, "font-size");
            GarriMexWebView webView = mWebView;
            if (webView != null) {
                webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
            }

        } else {
            showEmpty();
        }

    }

    /**
     * Rewrites every numeric value that follows fontPrefix plus a colon, multiplied by
     * CustomConfig.CommonSetting.scaleFactor. If any exception is thrown, the unmodified input is
     * returned and partial output is dropped.
     */
    private String scaleFaqContent(String text, String fontPrefix) {
        // Matcher.appendReplacement and appendTail are used here with a StringBuffer.
        StringBuffer sb = new StringBuffer();
        try {
            // Captures the property name with its colon, a number with optional decimals, and any
            // trailing text up to the next semicolon or the next property name as the unit. With a
            // scaleFactor of 1.5, "font-size: 14px" becomes "font-size:21.0px". The whitespace
            // after the colon is dropped, and a Float always prints with a decimal point.
            Pattern p = Pattern.compile(String.format("(%1$s:)\\s*(\\d+(?:\\.\\d+)?)((?:(?!%1$s:)[^;])+)?", fontPrefix));
            Matcher m = p.matcher(text);
            while (m.find()) {
                String prefix = m.group(1);
                String fontVal = m.group(2);
                String fontUnit = m.group(3);

                // Groups 1 and 2 are mandatory in the pattern, so a match always passes this
                // check. Skipped text would still be copied by the next append call.
                if (!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(fontVal)) {
                    Float value = Float.parseFloat(fontVal);
                    value *= CustomConfig.CommonSetting.scaleFactor;
                    // Group 3 is null when ";" follows the number directly. With a scaleFactor of
                    // 2, "font-size:14;" becomes "font-size:28.0;".
                    if (TextUtils.isEmpty(fontUnit)) {
                        fontUnit = "";
                    }

                    // quoteReplacement keeps "$" or "\" in the captured unit from being read as
                    // group references.
                    m.appendReplacement(sb, Matcher.quoteReplacement(String.format("%s%s%s", prefix, value, fontUnit)));
                }

            }

            // Copies the text after the last match; without it, the HTML after the final font-size
            // would be lost.
            m.appendTail(sb);
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }

        return sb.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showEntranceAfterEvaluated) {
            mServiceEntrance.setVisibility(View.VISIBLE);
        }
        // Covers a ticket that became active while this page was in the background, for example
        // after returning from the form. The button is hidden and the user is routed to customer
        // service.
        if (mAttachedForm != null && mAttachedForm.getVisibility() == View.VISIBLE && TicketStatusTracker.isTicketActive) {
            mAttachedForm.setVisibility(View.GONE);
            if (csEntrance != null) {
                csEntrance.onIntentToCustomerService(getMergedBundle(), getFaqFlowListener(), this);
            }
        }
    }

    /**
     * Checks the list itself, so it can also be called without the caller's check.
     */
    private void prepareSectionList(final List<FaqListEntity> list) {
        if (!ListUtil.isListEmpty(list)) {
            if (mRecommendedFaqs != null) {
                mRecommendedFaqs.setVisibility(View.VISIBLE);
                FaqCardLayoutAdapter adapter = new FaqCardLayoutAdapter(getContext(), false);
                adapter.setup(getMergedBundle(), getFaqFlowListener(), this);
                adapter.setOnFaqSelectedListener(new FaqSelectedListenerWrapper() {
                    // Built once per listener, so each selected article writes its ids into the
                    // same bundle and replaces the previous click's values.
                    final Bundle bundle = getMergedBundle();

                    @Override
                    public void onIntentToQuestionContent(FaqListEntity entity) {
                        bundle.putString("faq_main_id", entity.getFaqMainId());
                        bundle.putString("faq_content_id", entity.getFaqContentId());
                        bundle.putString("faq_display_id", entity.getFaqDisplayId());
                        getFaqFlowListener().onIntentToQuestionContent(bundle, true);
                    }
                });
                // The title icon is hidden and the localized "related articles" string is used as
                // the title. The adapter is attached before update() supplies the items.
                mRecommendedFaqs.updateTitleIcon(false, null);
                mRecommendedFaqs.updateTitleText(true, ResResolver.getString("garrimex_related_articles"));
                mRecommendedFaqs.setup(true, adapter);
                adapter.update(list);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mProgressBar != null) {
            // Hides the progress bar when the page is no longer visible, so it doesn't linger over
            // a load that is still running.
            mProgressBar.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the event bus and clears the WebView's local storage as the fragment
        // goes away.
        EventBus.getDefault().unregister(this);
        BridgeUtil.clearLocalStorage(mWebView);
        // Destroyed answer page here.
        EventTracker.INSTANCE.log(205);
    }

    /**
     * Returns false after stepping back in WebView history, and true when there is no page to go
     * back to.
     */
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            return true;
        }
        return false;
    }
}
