/*
 * Maps each kind of FAQ feedback to a fixed stats code: 152 helpful, 153 unhelpful, 154
 * suggestion. Each public method funnels into one private post, which builds a JSON body with the
 * FAQ ids, title, feedback and current user id and sends it to the statistic endpoint. No callback
 * is given, so results are not observed. One eagerly created instance is shared through
 * getInstance.
 */
package net.garrimex.data.track.statistic;

import net.garrimex.common.API;
import net.garrimex.common.UserProfile;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

/**
 * Posts the user's answers on FAQs (helpful, unhelpful, suggestion) to the server.
 */
public class StatisticTracker {
    private static final StatisticTracker sInstance = new StatisticTracker();

    public static StatisticTracker getInstance() {
        return sInstance;
    }

    public void markedHelpful(String mainId, String contentId, String title) {
        post(152, mainId, contentId, title, null);
    }

    public void markedUnhelpful(String mainId, String contentId, String title) {
        post(153, mainId, contentId, title, null);
    }

    public void submitSuggestion(String mainId, String contentId, String title, String feedback) {
        post(154, mainId, contentId, title, feedback);
    }

    /**
     * statsType tells the server which kind of answer this is; feedback is non-null only when it
     * comes from submitSuggestion.
     */
    private void post(int statsType, String mainId, String contentId, String title, String feedback) {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "statsType", statsType);
        JsonHelper.put(params, "mainId", mainId);
        JsonHelper.put(params, "contentId", contentId);
        JsonHelper.put(params, "title", title);
        JsonHelper.put(params, "feedback", feedback);
        JsonHelper.put(params, "userId", UserProfile.USER_ID);
        GarriMexRequest.getInstance().requestPostByJson(API.STATISTIC, params, null);
    }
}
