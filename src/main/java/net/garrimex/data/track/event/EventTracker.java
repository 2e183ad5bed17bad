/*
 * Sends one event code with the current user id as a JSON POST to the tracking endpoint. No
 * callback is passed, so the outcome is not observed. The enum gives one shared instance.
 */
package net.garrimex.data.track.event;

import net.garrimex.common.API;
import net.garrimex.common.UserProfile;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

/**
 * Reports page events (e.g. 205: answer page closed) to the server.
 */
public enum EventTracker {
    INSTANCE;

    public void log(int eventType) {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "eventType", eventType);
        JsonHelper.put(params, "userId", UserProfile.USER_ID);
        GarriMexRequest.getInstance().requestPostByJson(API.TRACK, params, null);
    }
}
