/*
 * Wraps org.json lookups so callers can chain them without null checks. Each getter returns a new
 * empty container when the source is null, the key or index is missing, or the value has another
 * type. That fallback container is not attached to the source, so writing to it leaves the source
 * unchanged.
 */
package net.garrimex.core.net.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON access: a missing or malformed value gives an empty object, array or string,
 * never null.
 */
public class JsonHelper {

    public static JSONObject getJsonObject() {
        return new JSONObject();
    }

    public static JSONObject getJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        JSONObject value = jsonObject == null ? null : jsonObject.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }

    public static JSONObject getJsonObject(JSONArray jsonArray, int index) {
        JSONObject value = jsonArray == null ? null : jsonArray.optJSONObject(index);
        return value == null ? new JSONObject() : value;
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        JSONArray value = jsonObject == null ? null : jsonObject.optJSONArray(key);
        return value == null ? new JSONArray() : value;
    }

    public static String optString(JSONObject jsonObject, String key) {
        // A missing key or a null object gives "".
        return jsonObject == null ? "" : jsonObject.optString(key, "");
    }

    public static void put(JSONObject jsonObject, String key, Object value) {
        // A null object or key is ignored, and a null value removes the key.
        if (jsonObject == null || key == null) {
            return;
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
