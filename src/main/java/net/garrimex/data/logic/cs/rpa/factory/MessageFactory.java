package net.garrimex.data.logic.cs.rpa.factory;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

/**
 * Reads the server's chat messages: {"from": "agent" | "user", "content": {"text": "...",
 * "attachments": [{"url", "filename", "size"}]}}.
 */
public class MessageFactory {

    /** The message's text, without its wrapping. */
    public static String getPeeledContent(String msgJson) {
        // Missing or malformed parts give "" and never null; for example, {"content":{}} gives "".
        return JsonHelper.optString(getContentObject(JsonHelper.getJsonObject(msgJson)), "text");
    }

    public static JSONObject getContentObject(JSONObject msgObject) {
        // An empty object when "content" is missing or is not an object.
        return JsonHelper.getJsonObject(msgObject, "content");
    }
}
