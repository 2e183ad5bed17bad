package net.garrimex.data.model.rpa.msg.bot;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.utils.URLUtils;

public class FormUrl {

    /** The form's url on the host, with the app, user and language the form is filled for. */
    public static String getFormattedFormUrl(String formUrl) {
        // A value starting with "/" is made absolute on the API host; any other value is used as
        // is.
        String url = formUrl.startsWith("/") ? API.REQUEST_SCHEME + API.HOST_URL + formUrl : formUrl;
        // Joins with "&" when the url already has a query, else with "?". Every value is
        // url-encoded.
        return url + (url.contains("?") ? "&" : "?")
                + "appId=" + URLUtils.encode(Const.APP_ID)
                + "&userId=" + URLUtils.encode(UserProfile.USER_ID)
                + "&language=" + URLUtils.encode(Const.CORRECT_LANGUAGE);
    }
}
