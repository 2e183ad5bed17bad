/*
 * Builds one FAQ answer from a single server JSON object. The four list fields go up to
 * FaqListEntity, so an answer can be used anywhere a list row is expected. Every scalar field is
 * read once in the constructor and never changes afterwards. The related list starts empty and is
 * filled by whoever holds the reference returned by getRecommendedList.
 */
package net.garrimex.data.model.faq;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

/**
 * One FAQ's answer as the server gives it: {"mainId", "contentId", "displayId", "title",
 * "content" (html), "lastUpdateTime", "formTitle", "formUrl"}, with its related FAQs.
 */
public class FaqContentEntity extends FaqListEntity {
    private final String faqContent;
    private final long lastUpdateTime;
    private final String formTitle;
    private final String formUrl;
    private final List<FaqListEntity> recommendedList = new ArrayList<>();

    public FaqContentEntity(JSONObject faq) {
        super(JsonHelper.optString(faq, "mainId"), JsonHelper.optString(faq, "contentId"),
                JsonHelper.optString(faq, "displayId"), JsonHelper.optString(faq, "title"));
        faqContent = JsonHelper.optString(faq, "content");
        // optLong returns 0 when the key is absent or not a number, so a missing update time reads
        // as 0.
        lastUpdateTime = faq.optLong("lastUpdateTime");
        formTitle = JsonHelper.optString(faq, "formTitle");
        formUrl = JsonHelper.optString(faq, "formUrl");
    }

    public String getFaqContent() {
        return faqContent;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getFormUrl() {
        return formUrl;
    }

    /**
     * This returns the live list, not a copy, so callers add related FAQs straight into this
     * entity.
     */
    public List<FaqListEntity> getRecommendedList() {
        return recommendedList;
    }
}
