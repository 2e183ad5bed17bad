package net.garrimex.data.localize.data;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The FAQs kept on the device: the server's last FAQ list ({"faqs": [...]}, each FAQ naming its
 * "related" FAQs by main id) and the FAQs the user has evaluated.
 */
public enum FaqHelper {
    /**
     * Enum singleton: exactly one instance, created when the class loads.
     */
    INSTANCE;

    private static final String SP_FAQS = "sp_faq_list";
    /**
     * A key prefix, one entry per FAQ; for example, "sp_faq_evaluated_42".
     */
    private static final String SP_EVALUATED = "sp_faq_evaluated_";

    public void saveFaqs(String faqListJson) {
        SpUtil.getInstance().put(SP_FAQS, faqListJson);
    }

    /** The FAQ with this main id, with its related FAQs; null when the cache has none. */
    public FaqContentEntity getFaq(String faqMainId) {
        // A missing or malformed cache gives an empty list, so the lookup returns null.
        JSONArray faqs = JsonHelper.getJsonArray(JsonHelper.getJsonObject(SpUtil.getInstance().getString(SP_FAQS)), "faqs");
        JSONObject found = null;
        // The first FAQ with this main id wins; later duplicates are ignored.
        for (int i = 0; i < faqs.length() && found == null; i++) {
            if (JsonHelper.optString(JsonHelper.getJsonObject(faqs, i), "mainId").equals(faqMainId)) {
                found = JsonHelper.getJsonObject(faqs, i);
            }
        }
        if (found == null) {
            return null;
        }
        FaqContentEntity faq = new FaqContentEntity(found);
        JSONArray related = JsonHelper.getJsonArray(found, "related");
        // Related FAQs follow the "related" order. An id absent from the list adds nothing, and an
        // id matching several entries adds each of them.
        for (int r = 0; r < related.length(); r++) {
            for (int i = 0; i < faqs.length(); i++) {
                FaqContentEntity other = new FaqContentEntity(JsonHelper.getJsonObject(faqs, i));
                if (other.getFaqMainId().equals(related.optString(r))) {
                    faq.getRecommendedList().add(other);
                }
            }
        }
        return faq;
    }

    public void afterFaqEvaluated(String faqMainId, long lastUpdateTime) {
        // Stored as a string, so isFaqEvaluated compares text.
        SpUtil.getInstance().put(SP_EVALUATED + faqMainId, String.valueOf(lastUpdateTime));
    }

    /** Evaluated at this update: a newer version of the answer may be evaluated again. */
    public boolean isFaqEvaluated(String faqMainId, long lastUpdateTime) {
        // Only the exact stored update time matches; for example, evaluated at 100 and asked at
        // 200 gives false.
        return String.valueOf(lastUpdateTime).equals(SpUtil.getInstance().getString(SP_EVALUATED + faqMainId));
    }
}
