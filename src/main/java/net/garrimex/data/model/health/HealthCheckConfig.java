/*
 * Models the health-check result and converts it to and from JSON, both for the network body and
 * for the copy kept in SpUtil. fromJson fills in defaults for missing fields, so a partial object
 * still parses; toJson always writes all three fields. A frequency of 0 is left for the poller to
 * replace with its default interval.
 */
package net.garrimex.data.model.health;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统健康状态轮询结果.
 * 响应监控接口返回的 maintenance/frequency/text.
 */
public class HealthCheckConfig {

    public static final int MAINTENANCE_NONE = 0;
    /**
     * Only this value counts as maintenance in isMaintaining; any other number, such as 2, is
     * treated as not maintaining.
     */
    public static final int MAINTENANCE_ACTIVE = 1;

    /** 0:non-block 1:maintenance */
    private int maintenance = MAINTENANCE_NONE;
    /** 轮询频率(秒) */
    private int frequency;
    /** 维护提示文本, key 为语种 */
    private Map<String, String> text = new HashMap<>();

    public int getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(int maintenance) {
        this.maintenance = maintenance;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public Map<String, String> getText() {
        return text;
    }

    public void setText(Map<String, String> text) {
        this.text = text;
    }

    public boolean isMaintaining() {
        return maintenance == MAINTENANCE_ACTIVE;
    }

    public static HealthCheckConfig fromJson(String json) {
        // Null, empty or malformed input gives null, and callers treat that as a failed or missing
        // config.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            HealthCheckConfig response = new HealthCheckConfig();
            response.setMaintenance(obj.optInt("maintenance", MAINTENANCE_NONE));
            // A missing or non-numeric frequency becomes 0.
            response.setFrequency(obj.optInt("frequency", 0));
            JSONObject textJson = obj.optJSONObject("text");
            // Without a "text" object, the empty map set at construction is kept; non-string
            // values in it are stored as their string form.
            if (textJson != null) {
                Map<String, String> textMap = new HashMap<>();
                Iterator<String> keys = textJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    textMap.put(key, textJson.optString(key, ""));
                }
                response.setText(textMap);
            }
            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 序列化为 JSON 再持久到 SP.
     */
    public String toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("maintenance", maintenance);
            obj.put("frequency", frequency);
            JSONObject textJson = new JSONObject();
            // A map cleared through setText(null) is written as an empty "text" object, so it
            // still parses back.
            if (text != null) {
                for (Map.Entry<String, String> entry : text.entrySet()) {
                    textJson.put(entry.getKey(), entry.getValue());
                }
            }
            obj.put("text", textJson);
            return obj.toString();
        } catch (JSONException e) {
            // "{}" parses back to a config with maintenance 0 and frequency 0.
            return "{}";
        }
    }
}
