package com.brilano.utils;

import android.content.Context;

import com.brilano.worldtourcasino.BaseMain;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Utils {
    /** Where the engine's UserDefault keeps what the game stores. */
    private static final String GAME_PREFS = "Cocos2dxPrefsFile";
    private static final String KEY_SERVER_CONFIG = "server_config";
    private static final String KEY_ADJUST_EVENT_TOKENS = "adjust_event_tokens";

    /**
     * The Adjust event tokens (event name -> token) of the server config that the game stored:
     * {"adjust_event_tokens": {"name": "token", ...}}. Null when there is none.
     */
    public static Map<String, String> getAdjustEventTokensFromServerConfig() {
        // No stored config, unparsable JSON, a missing object or no activity yet all end in the
        // catch and give null.
        String config = BaseMain.getInstance().getSharedPreferences(GAME_PREFS, Context.MODE_PRIVATE)
                .getString(KEY_SERVER_CONFIG, "");
        try {
            JSONObject tokens = new JSONObject(config).getJSONObject(KEY_ADJUST_EVENT_TOKENS);
            Map<String, String> eventTokens = new HashMap<>();
            for (Iterator<String> names = tokens.keys(); names.hasNext(); ) {
                String name = names.next();
                // Non-string values are coerced, so {"login": 5} maps login to "5".
                eventTokens.put(name, tokens.getString(name));
            }
            return eventTokens;
        } catch (Exception e) {
            return null;
        }
    }
}
