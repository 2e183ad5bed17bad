/*
 * Drives the conversation page end to end against the SupportServer replacement. Messages queued
 * on the server with addMessage come back in the reply to the conversation POST. They are parsed
 * into RichMessage parts, and the list adapter renders one row per message. One test checks the
 * parser alone through setMessageList, and one reaches the conversation from a help center page
 * message. Each test relies on SupportPageTestBase to start the server and initialise the SDK, and
 * on startedHost to launch the activity HelpShiftManager asked for.
 */
package net.garrimex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torreno.helpshift.HelpShiftManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.ui.cs.ConversationFragment;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.webkit.client.FaqContentWebViewClient;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ConversationTest extends SupportPageTestBase {

    /**
     * Builds a message in the shape SupportServer returns and RichMessage.setMessageList parses:
     * "from", plus "content" holding "text" and an "attachments" array whose entries have url,
     * filename and an optional size in bytes.
     */
    private static JSONObject message(String from, String text, JSONArray attachments) throws Exception {
        return new JSONObject().put("from", from)
                .put("content", new JSONObject().put("text", text).put("attachments", attachments));
    }

    /**
     * Lists each part's getMsgType in order, so a whole split can be compared with one
     * List.of(...).
     */
    private static List<Integer> types(RichMessage message) {
        List<Integer> types = new ArrayList<>();
        for (Message part : message.getMessageList()) {
            types.add(part.getMsgType());
        }
        return types;
    }

    /**
     * The messages arrive in the server's reply on another thread, so this polls until the page is
     * the conversation and its adapter has at least one row; await fails the test after about 500
     * polls.
     */
    private ListView messages() throws Exception {
        await(() -> page() instanceof ConversationFragment
                && ((ListView) view("garrimex_lv_messages")).getAdapter().getCount() > 0);
        return view("garrimex_lv_messages");
    }

    @Test
    public void conversationShowsTheServersMessagesPartByPart() throws Exception {
        // Messages are stored under userId "", which SupportServer looks up when the conversation
        // request carries no user (optString gives "" for a missing key), as here with nobody
        // logged in.
        server.addMessage("", message("agent", "see https://x.test/a.png and https://x.test/b.mp4 ok",
                new JSONArray().put(new JSONObject().put("url", "https://x.test/f/log.txt")
                        .put("filename", "log.txt").put("size", 2048))));
        server.addMessage("", message("user", "hello https://x.test/c.jpg", new JSONArray()));
        HashMap<String, String> tags = new HashMap<>();
        tags.put("level", "12");
        HelpShiftManager.getInstance().showConversation(tags);
        startedHost();
        ListView list = messages();
        // The tags passed to showConversation travel in the conversation request's
        // customData.tags, which the server keeps in posted().
        assertEquals("12", server.posted("/api/v1/conversation").get(0)
                .getJSONObject("customData").getJSONObject("tags").getString("level"));

        RichMessage agent = (RichMessage) list.getAdapter().getItem(0);
        assertTrue(agent instanceof AgentMessage);
        // The six types match, in order, the six child views checked below: text "see", image
        // a.png, text "and", video b.mp4 (the one with a play icon), text "ok", and then the
        // attachment, which comes after every part of the text.
        assertEquals(List.of(100, 103, 100, 104, 100, 105), types(agent));
        LinearLayout agentRow = (LinearLayout) list.getAdapter().getView(0, null, list);
        // Agent rows lean to the start and user rows to the end; masking with the constant checks
        // that bit whatever the vertical gravity is.
        assertEquals(Gravity.START, agentRow.getGravity() & Gravity.START);
        ViewGroup parts = (ViewGroup) agentRow.getChildAt(0);
        assertEquals(6, parts.getChildCount());
        // Text parts are trimmed, so "see " around the URL becomes "see".
        assertEquals("see", ((TextView) parts.getChildAt(0)).getText().toString());
        assertTrue(parts.getChildAt(1) instanceof ImageView);
        assertEquals("and", ((TextView) parts.getChildAt(2)).getText().toString());
        assertTrue(parts.getChildAt(3).findViewById(ResResolver.getViewId("garrimex_iv_play")) != null);
        assertEquals("ok", ((TextView) parts.getChildAt(4)).getText().toString());
        View attachment = parts.getChildAt(5);
        assertEquals("log.txt", ((TextView) attachment.findViewById(ResResolver.getViewId("garrimex_tv_file_name"))).getText().toString());
        // 2048 bytes / 1024 = 2.0, shown with one decimal and a KB unit.
        assertEquals("2.0 KB", ((TextView) attachment.findViewById(ResResolver.getViewId("garrimex_tv_file_size"))).getText().toString());

        // Tapping the image part starts PreviewActivity from the host activity, so the intent is
        // read from the host's shadow rather than the application's.
        parts.getChildAt(1).performClick();
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals("https://x.test/a.png",
                ((PreviewInfo) preview.getSerializableExtra(PreviewActivity.EXTRA_PREVIEW_INFO)).getUrl());

        RichMessage user = (RichMessage) list.getAdapter().getItem(1);
        assertFalse(user instanceof AgentMessage);
        // The user's message also splits into text then image, but under its own type codes, and
        // its row is not an AgentMessage.
        assertEquals(List.of(200, 201), types(user));
        LinearLayout userRow = (LinearLayout) list.getAdapter().getView(1, null, list);
        assertEquals(Gravity.END, userRow.getGravity() & Gravity.END);
    }

    @Test
    public void richMessageSplitsAdjacentUrlsTrailingTextAndAttachments() throws Exception {
        RichMessage message = new AgentMessage();
        // A URL with no image or video ending, like /page, stays a text part holding just the URL.
        // The .PNG ending still counts as an image, so the ending is matched without regard to
        // case.
        message.setMessageList(message("agent", "https://x.test/page https://x.test/b.PNG tail", new JSONArray()).toString());
        assertEquals(List.of(100, 103, 100), types(message));
        assertEquals("https://x.test/page", message.getMessageList().get(0).getContent());
        assertEquals("tail", message.getMessageList().get(2).getContent());
        // Plain words after a plain URL join it in one text part. When the image ends the text, no
        // empty trailing text part is added, so there are two parts, not three.
        message.setMessageList(message("agent", "https://x.test/page then https://x.test/b.png", new JSONArray()).toString());
        assertEquals(List.of(100, 103), types(message));
        assertEquals("https://x.test/page then", message.getMessageList().get(0).getContent());
        assertEquals("https://x.test/b.png", message.getMessageList().get(1).getContent());

        // A plain RichMessage with empty text gives no text part at all, only one part for each of
        // the two attachments.
        message = new RichMessage();
        message.setMessageList(message("user", "", new JSONArray()
                .put(new JSONObject().put("url", "https://x.test/v.webm").put("filename", "v.webm"))
                .put(new JSONObject().put("url", "https://x.test/doc.pdf").put("filename", "doc.pdf").put("size", 3 << 20))).toString());
        assertEquals(List.of(202, 204), types(message));
        // 3 << 20 is 3,145,728 bytes, that is 3 × 1024 × 1024, which shows as 3.0 MB.
        assertEquals("3.0 MB", ((FileMessage) message.getMessageList().get(1)).getFileSize());
    }

    @Test
    public void contactUsOnTheHelpCenterOpensTheConversation() throws Exception {
        HelpShiftManager.getInstance().showFAQs(new HashMap<String, String>());
        startedHost();
        FaqContentWebViewClient client = (FaqContentWebViewClient) shadowOf((WebView) view("garrimex_web_view")).getWebViewClient();
        // The test sends {"type":2} through the help center client's GarriMexDispatch as the
        // contact-us message, which must switch the page to the conversation.
        client.GarriMexDispatch("{\"type\":2}");
        await(() -> page() instanceof ConversationFragment);
        // Opening the conversation this way posts exactly one conversation request to the server.
        await(() -> server.posted("/api/v1/conversation").size() == 1);
    }
}
