/*
 * Builds the login request body from whatever app settings and user profile are set at the moment
 * it is called.
 */
package net.garrimex.data.logic.cs.rpa.helper;

import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

public class ResponseHelper {

    /** The support user as the login request carries it. */
    public static JSONObject getLoginParams() {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "appId", Const.APP_ID);
        JsonHelper.put(params, "userId", UserProfile.USER_ID);
        JsonHelper.put(params, "userName", UserProfile.USER_NAME);
        JsonHelper.put(params, "email", UserProfile.EMAIL);
        // This is the language the server chose at init, so it is empty if login happens before
        // that response arrives.
        JsonHelper.put(params, "language", Const.CORRECT_LANGUAGE);
        JsonHelper.put(params, "pushToken", UserProfile.PUSH_TOKEN);
        // customData carries the properties and last tags set through HelpShiftManager.
        JsonHelper.put(params, "customData", UserProfile.CUSTOM_DATA);
        return params;
    }
}
