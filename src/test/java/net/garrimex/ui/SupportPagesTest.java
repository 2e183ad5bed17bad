/*
 * Checks the SDK's pages other than the conversation against SupportServer: maintenance, the FAQ
 * answer with its form button, related FAQs and evaluation, the empty state for an unknown FAQ,
 * the help center and form web view clients, and what login and logout send. FAQ answers come from
 * the server's FAQ data file and are opened through openFaq. Web pages talk back through each
 * client's GarriMexDispatch with a JSON whose data may itself be a JSON string. Posted bodies are
 * read from server.posted(path) after an await, since the SDK posts from other threads.
 */
package net.garrimex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torreno.helpshift.HelpShiftManager;

import java.util.HashMap;
import java.util.List;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.logic.maintenance.MaintenanceState;
import net.garrimex.ui.faq.FaqCacheContentFragment;
import net.garrimex.ui.maintenance.MaintenanceFragment;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.webkit.GarriMexWebFragment;
import net.garrimex.ui.webkit.client.BridgeWebViewClient;
import net.garrimex.ui.webkit.client.FaqContentWebViewClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class SupportPagesTest extends SupportPageTestBase {

    @After
    public void tearDown() {
        // One test sets this to 1.5; resetting it here keeps later tests from inheritting the
        // larger sizes.
        CustomConfig.CommonSetting.scaleFactor = 1.0F;
    }

    private ShadowWebView webView() {
        return shadowOf((WebView) view("garrimex_web_view"));
    }

    /** The first row of the related-articles card (its title is the card's first child). */
    private TextView relatedRow() {
        return (TextView) ((ViewGroup) ((ViewGroup) view("garrimex_rv_recommend")).getChildAt(1)).getChildAt(0);
    }

    private FaqCacheContentFragment openFaq(String id) throws Exception {
        HelpShiftManager.getInstance().showMessage(id);
        startedHost();
        // The wait ends on either outcome: answer HTML loaded into the web view, or the
        // empty-state view tagged garrimex_empty, which is what an unknown id gives.
        await(() -> page() instanceof FaqCacheContentFragment
                && (webView().getLastLoadDataWithBaseURL() != null || page().requireView().findViewWithTag("garrimex_empty") != null));
        return (FaqCacheContentFragment) page();
    }

    @Test
    public void maintenanceShowsTheServersTextAndBackClosesIt() throws Exception {
        // The health check's answer will carry maintenance 1 and this text map. init starts the
        // SDK in English, and the wait lasts until a check has been answered and MaintenanceState
        // has switched.
        server.maintenance = true;
        server.maintenanceText.put("en", "Back at noon");
        init("en");
        await(() -> MaintenanceState.getInstance().isMaintaining());

        HelpShiftManager.getInstance().showFAQs(new HashMap<String, String>());
        startedHost();
        // With maintenance on, asking for the FAQs shows the maintenance page instead, with the
        // English text.
        assertTrue(page() instanceof MaintenanceFragment);
        assertEquals("Back at noon", ((TextView) view("garrimex_maintenance_text")).getText().toString());
        view("garrimex_maintenance_back").performClick();
        // The back button finishes the whole host activity, not just the page.
        assertTrue(host.isFinishing());
    }

    @Test
    public void faqAnswerShowsScaledContentFormAndRelatedFaqs() throws Exception {
        // With this factor, the answer's font sizes below are expected as 21.0px and 24.0px.
        CustomConfig.CommonSetting.scaleFactor = 1.5F;
        openFaq("faq-100");
        String html = webView().getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<body style=\"background-color: transparent; color: rgba(51, 51, 51, 1)\">"));
        assertTrue(html, html.contains("<div style='font-size:21.0px; color: rgba(51, 51, 51, 0.3)'>"));
        assertTrue(html, html.contains("font-size:24.0px;"));
        // The answer's image is expected to point at the server's own address.
        assertTrue(html, html.contains("src=\"" + server.url("/media/wheel.png")));

        assertEquals(View.VISIBLE, view("garrimex_rv_recommend").getVisibility());
        assertEquals("Where are my coins after a purchase?", relatedRow().getText().toString());

        // Logging in before the tap lets the form's URL carry userId=u1 next to appId.
        HelpShiftManager.getInstance().login("u1", "Ann", "ann@example.com");
        TextView form = view("garrimex_btn_form");
        assertEquals("Report a missing bonus", form.getText().toString());
        form.performClick();
        assertTrue(page() instanceof GarriMexWebFragment);
        assertTrue(webView().getLastLoadedUrl(), webView().getLastLoadedUrl()
                .startsWith(server.url("/forms/bonus?appId=app1&userId=u1")));

        // back on the answer page, which refreshes its FAQs again
        host.onBackPressed();
        await(() -> page() instanceof FaqCacheContentFragment && relatedRow() != null);
        // The related FAQ opens in the same fragment. The test expects its answer, the one
        // containing "Coins arrive", to have no form, so the form button is hidden.
        relatedRow().performClick();
        await(() -> webView().getLastLoadDataWithBaseURL() != null
                && webView().getLastLoadDataWithBaseURL().data.contains("Coins arrive"));
        assertEquals(View.GONE, view("garrimex_btn_form").getVisibility());
    }

    @Test
    public void evaluationIsPostedAndNotOfferedAgainForTheSameUpdate() throws Exception {
        openFaq("faq-100");
        ViewGroup evaluate = view("garrimex_evaluate_faq");
        assertEquals(View.VISIBLE, evaluate.getVisibility());
        // The third child of the evaluation bar is tapped, and its statistic is posted with the
        // FAQ's id as mainId.
        evaluate.getChildAt(2).performClick();
        await(() -> server.posted("/api/v1/statistic").size() == 1);
        JSONObject statistic = server.posted("/api/v1/statistic").get(0);
        assertEquals(153, statistic.getInt("statsType"));
        assertEquals("faq-100", statistic.getString("mainId"));

        // Finishing the host and opening the same FAQ in a new host checks that the given
        // evaluation is remembered beyond the activity.
        host.finish();
        openFaq("faq-100");
        assertEquals(View.GONE, view("garrimex_evaluate_faq").getVisibility());
    }

    @Test
    public void unknownFaqShowsTheEmptyState() throws Exception {
        openFaq("faq-404");
        // faq-404 gives the empty state and hides the answer area instead of loading HTML.
        assertNotNull(page().requireView().findViewWithTag("garrimex_empty"));
        assertEquals(View.GONE, view("garrimex_faq_content").getVisibility());
    }

    @Test
    public void webClientsTakeThePagesMessages() throws Exception {
        HelpShiftManager.getInstance().showFAQs(new HashMap<String, String>());
        startedHost();
        // The help center loads the server's /help page with the app id in the query, and the
        // server answers it with a fixed HTML page.
        assertTrue(webView().getLastLoadedUrl().startsWith(server.url("/help?appId=app1")));
        FaqContentWebViewClient faqClient = (FaqContentWebViewClient) webView().getWebViewClient();
        // Calling onPageStarted by hand, as the web view would, makes the client inject a script
        // with the SDK's stored settings, the app id among them as JSON.
        faqClient.onPageStarted((WebView) view("garrimex_web_view"), server.url("/help"), null);
        String script = webView().getLastEvaluatedJavascript();
        assertTrue(script, script.contains("GarriMexSDKStorage") && script.contains("\"appId\":\"app1\""));

        // The message's data is itself a JSON string, hence the doubled escapes. The statistic
        // inside it is posted, and fields from extendData (mainId here, feedback later) are
        // expected at the top level of the posted body.
        faqClient.GarriMexDispatch("{\"type\":1,\"data\":\"{\\\"statsType\\\":152,\\\"extendData\\\":{\\\"mainId\\\":\\\"faq-200\\\"}}\"}");
        await(() -> server.posted("/api/v1/statistic").size() == 1);
        assertEquals(152, server.posted("/api/v1/statistic").get(0).getInt("statsType"));
        // This preview is started from the application context, so its intent comes from the
        // application's shadow.
        faqClient.GarriMexDispatch("{\"type\":3,\"data\":\"https://x.test/a.png\"}");
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("https://x.test/a.png",
                ((PreviewInfo) preview.getSerializableExtra(PreviewActivity.EXTRA_PREVIEW_INFO)).getUrl());

        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("intent_url", server.url("/forms/start"));
        // This event and bundle make the web page open the form URL with BridgeWebViewClient as
        // its client, which the cast below relies on.
        EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
        BridgeWebViewClient bridge = (BridgeWebViewClient) webView().getWebViewClient();
        bridge.onPageFinished((WebView) view("garrimex_web_view"), server.url("/forms/start"));
        // Once a page finishes, the bridge injects a script carrying the SDK version.
        assertTrue(webView().getLastEvaluatedJavascript().contains("\"sdkVersion\":\"4.7.13\""));
        bridge.GarriMexDispatch("{\"type\":1,\"data\":\"{\\\"statsType\\\":154,\\\"extendData\\\":{\\\"feedback\\\":\\\"too long\\\"}}\"}");
        await(() -> server.posted("/api/v1/statistic").size() == 2);
        assertEquals("too long", server.posted("/api/v1/statistic").get(1).getString("feedback"));
        // the page's script thread hands the form's load to the web view's own thread
        ShadowWebView page = webView();
        Thread scriptThread = new Thread(() -> bridge.GarriMexDispatch("{\"type\":4,\"data\":\"{\\\"url\\\":\\\"https://x.test/form\\\"}\"}"));
        scriptThread.start();
        scriptThread.join();
        // Right after join the old URL is still the last loaded one, and only idling the main
        // looper loads the new one. This shows that the load is posted to the main looper rather
        // than done on the calling thread.
        assertEquals(server.url("/forms/start"), page.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://x.test/form", page.getLastLoadedUrl());
    }

    @Test
    public void loginAndLogoutChangeWhatTheLoginCarries() throws Exception {
        // The property, tags, push token and user are all set before any host starts, and the
        // single login request is expected to carry each of them.
        HelpShiftManager.getInstance().addPropertyString("vip", "gold");
        HashMap<String, String> tags = new HashMap<>();
        tags.put("level", "12");
        HelpShiftManager.getInstance().showFAQs(tags);
        HelpShiftManager.getInstance().registerPushToken("push-1");
        HelpShiftManager.getInstance().login("u1", "Ann", "ann@example.com");
        await(() -> server.posted("/api/v1/login").size() == 1);
        JSONObject login = server.posted("/api/v1/login").get(0);
        assertEquals("u1", login.getString("userId"));
        assertEquals("ann@example.com", login.getString("email"));
        assertEquals("push-1", login.getString("pushToken"));
        assertEquals("gold", login.getJSONObject("customData").getString("vip"));
        assertEquals("12", login.getJSONObject("customData").getJSONObject("tags").getString("level"));

        HelpShiftManager.getInstance().logout();
        openFaq("faq-100");
        // After logout, tapping the form button posts a second login, this time with userId "" and
        // without the vip property set earlier.
        view("garrimex_btn_form").performClick();
        await(() -> server.posted("/api/v1/login").size() == 2);
        List<JSONObject> logins = server.posted("/api/v1/login");
        assertEquals("", logins.get(1).getString("userId"));
        assertFalse(logins.get(1).getJSONObject("customData").has("vip"));
    }
}
