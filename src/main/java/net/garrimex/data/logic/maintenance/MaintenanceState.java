/*
 * Holds the current maintenance flag and the display text taken from the latest HealthCheckConfig,
 * and persists the last successful config and its URL through SpUtil under two keys. update
 * changes only memory, cacheConfig only storage, and clear resets both. The cached pair is what
 * HealthCheckPoller reads back when init fails.
 */
package net.garrimex.data.logic.maintenance;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.garrimex.common.Const;
import net.garrimex.data.model.health.HealthCheckConfig;
import net.garrimex.utils.SpUtil;

/**
 * 维护状态管理器.
 * 维护本地维护状态结果. 根据用户语种选取展示文本.
 */
public class MaintenanceState {

    private static volatile MaintenanceState sInstance;

    private volatile boolean mIsMaintaining = false;
    private volatile String mDisplayText = "";

    public static MaintenanceState getInstance() {
        if (sInstance == null) {
            synchronized (MaintenanceState.class) {
                if (sInstance == null) {
                    sInstance = new MaintenanceState();
                }
            }
        }
        return sInstance;
    }

    private MaintenanceState() {
    }

    public boolean isMaintaining() {
        return mIsMaintaining;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public void update(HealthCheckConfig config) {
        // A null config leaves the previous flag and text unchanged.
        if (config == null) {
            return;
        }
        if (config.isMaintaining()) {
            mIsMaintaining = true;
            mDisplayText = resolveText(config.getText());
        } else {
            mIsMaintaining = false;
            mDisplayText = "";
        }
    }

    public void clear() {
        mIsMaintaining = false;
        mDisplayText = "";
        SpUtil.getInstance().remove("sp_health_check_config");
        SpUtil.getInstance().remove("sp_health_check_url");
    }

    private String resolveText(Map<String, String> textMap) {
        if (textMap == null || textMap.isEmpty()) {
            return "";
        }

        // Empty entries are skipped, and a language whose text is empty falls through: with
        // {"en":"Down","fr":""} and CORRECT_LANGUAGE "fr", the result is "Down".
        List<String> trustList = Arrays.asList(
                Const.CORRECT_LANGUAGE,
                Const.ORIGINAL_LANGUAGE,
                "en"
        );
        for (String lang : trustList) {
            if (!TextUtils.isEmpty(lang) && textMap.containsKey(lang)) {
                String txt = textMap.get(lang);
                if (!TextUtils.isEmpty(txt)) {
                    return txt;
                }
            }
        }

        // If no listed language has text, the first non-empty value in the map's iteration order
        // is used, and "" if none.
        for (Map.Entry<String, String> entry : textMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                return entry.getValue();
            }
        }
        return "";
    }

    public boolean hasCachedConfig() {
        // Checks only that a string is stored, not that it parses, so this can be true while
        // getCachedConfig returns null.
        String config = SpUtil.getInstance().getString("sp_health_check_config");
        return !TextUtils.isEmpty(config);
    }

    public HealthCheckConfig getCachedConfig() {
        String config = SpUtil.getInstance().getString("sp_health_check_config");
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        // Returns null if the stored string is not a valid JSON object.
        return HealthCheckConfig.fromJson(config);
    }

    public String getCachedUrl() {
        return SpUtil.getInstance().getString("sp_health_check_url");
    }

    public void cacheConfig(String url, HealthCheckConfig config) {
        // An empty URL or a null config leaves the value already stored under that key in place.
        if (!TextUtils.isEmpty(url)) {
            SpUtil.getInstance().put("sp_health_check_url", url);
        }
        if (config != null) {
            SpUtil.getInstance().put("sp_health_check_config", config.toJson());
        }
    }
}
