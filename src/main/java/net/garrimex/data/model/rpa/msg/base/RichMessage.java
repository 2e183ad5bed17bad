/*
 * Splits a message body into an ordered list of sub-messages for rich display. setMessageList cuts
 * the peeled text content into alternating plain-text and URL segments, and classifies each URL
 * segment as image, video or text by its extension. It then appends one file sub-message per entry
 * of the JSON attachments array. Type codes come in agent/user pairs, chosen by whether this
 * instance is an AgentMessage.
 */
package net.garrimex.data.model.rpa.msg.base;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.factory.MessageFactory;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.utils.RegexUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichMessage extends Message {
    private List<Message> messageList;

    public void setMessageList(String msgJson) {
        List<Message> list = new ArrayList<>();

        String content = MessageFactory.getPeeledContent(msgJson);
        // Boundaries splitting the content into plain text and URL segments
        LinkedList<Integer> indexList = new LinkedList<>();
        indexList.add(0);
        // A URL ends at an image or video extension, or else at the first double quote or end of
        // line; either way it ends just before whitespace followed by another "http".
        String urlMatcher = "(?i)(https?://\\S*?((?=\\s+http)|\\.(png|jpg|jpeg|gif|mp4|3gp|mkv|webm))" + "|https?://((?!\"|\\s+http).)*)";
        Pattern pattern = Pattern.compile(urlMatcher);
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            indexList.add(matcher.start());
            indexList.add(matcher.end());
        }
        // Empty content leaves [0], which equals length 0, so no segment is produced; a URL that
        // ends the content already supplies the final index.
        if (indexList.getLast() != content.length()) {
            indexList.add(content.length());
        }

        for (int i = 0; i < indexList.size() - 1; i++) {
            int s = indexList.get(i);
            String singleMsg = content.substring(s, indexList.get(i + 1)).trim();

            // Segments that trim to nothing are dropped, such as the empty 0..0 segment before a
            // URL that starts the content.
            if (Pattern.compile("\\s*?").matcher(singleMsg).matches()) {
                continue;
            }
            // Message types: agent 100 text / 103 image / 104 video / 105 file, user 200 / 201 / 202 / 204
            if (Pattern.compile("(?i)(http:|https:)(//)((?!\").)*?\\.(png|jpg|jpeg|gif)").matcher(singleMsg).matches()) {
                list.add(new FileMessage(isAgent() ? 103 : 201, singleMsg));
            } else if (Pattern.compile("(?i)(http:|https:)(//)((?!\").)*?\\.(mp4|3gp|mkv|webm)").matcher(singleMsg).matches()) {
                list.add(new FileMessage(isAgent() ? 104 : 202, singleMsg));
            } else {
                Message message = new Message(isAgent() ? 100 : 200);
                message.setContent(singleMsg);
                list.add(message);
            }
        }

        JSONObject contentObject = JsonHelper.getJsonObject(msgJson);
        JSONObject messageObject = MessageFactory.getContentObject(contentObject);
        JSONArray attachments = JsonHelper.getJsonArray(messageObject, "attachments");

        // Attachments follow all inline segments in the list. Each starts as a generic file
        // (105/204) and is retyped by the URL check below; a missing size becomes 0.
        for (int i = 0; i < attachments.length(); i++) {
            JSONObject object = JsonHelper.getJsonObject(attachments, i);
            String url = JsonHelper.optString(object, "url");
            String filename = JsonHelper.optString(object, "filename");
            int size = object.optInt("size", 0);

            int msgType = isAgent() ? 105 : 204;
            if (RegexUtil.isImageFile(url)) {
                msgType = isAgent() ? 103 : 201;
            } else if (RegexUtil.isVideoFile(url)) {
                msgType = isAgent() ? 104 : 202;
            }
            FileMessage fileMessage = new FileMessage(msgType, url);
            fileMessage.setFileInfo(filename, size);
            fileMessage.setNormalMessage(true);
            list.add(fileMessage);
        }
        // The list is replaced whole, so a second call discards the earlier sub-messages.
        this.messageList = list;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    private boolean isAgent() {
        return this instanceof AgentMessage;
    }
}
