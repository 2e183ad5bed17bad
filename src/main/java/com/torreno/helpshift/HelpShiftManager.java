/*
 * A single shared instance wraps the support SDK for the game. initSDK must run first, because it
 * stores the context that every page launch uses and sets the SDK's app settings. User identity,
 * push token, properties and tags are kept in the static UserProfile fields. They reach the server
 * only in the login request, whose body ResponseHelper.getLoginParams builds from those fields
 * when login is called.
 */
package com.torreno.helpshift;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.garrimex.GarriMexSDK;
import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.helper.ResponseHelper;
import net.garrimex.ui.GarriMexActivity;
import net.garrimex.utils.URLUtils;

import org.json.JSONObject;

/**
 * The game's way into the support SDK (net.garrimex): its init, its pages and its user.
 */
public class HelpShiftManager {
    private static final HelpShiftManager sInstance = new HelpShiftManager();
    private Context mContext;

    public static HelpShiftManager getInstance() {
        return sInstance;
    }

    public void initSDK(Context context, String apiKey, String domain, String appId) {
        // The application context is kept, not the caller's, and the device's current language is
        // what the SDK is asked to use.
        mContext = context.getApplicationContext();
        GarriMexSDK.init(mContext, apiKey, domain, appId, Locale.getDefault().getLanguage());
    }

    /** The help center page; the tags go to the server with the next login. */
    public void showFAQs(HashMap<String, String> tags) {
        setTags(tags);
        Bundle args = new Bundle();
        args.putString("intent_url", API.REQUEST_SCHEME + API.HOST_URL + API.HELP_CENTER
                + "?appId=" + URLUtils.encode(Const.APP_ID) + "&language=" + URLUtils.encode(Const.CORRECT_LANGUAGE));
        GarriMexActivity.start(mContext, GarriMexActivity.PAGE_HELP_CENTER, args);
    }

    /** The answer page of one FAQ, as from a notification: its data is refreshed first. */
    public void showMessage(String id) {
        Bundle args = new Bundle();
        args.putString("faq_main_id", id);
        args.putInt("intent_mode", 4);
        GarriMexActivity.start(mContext, GarriMexActivity.PAGE_FAQ_CONTENT, args);
    }

    /** The user's conversation with support; the tags go to the server with it. */
    public void showConversation(HashMap<String, String> tags) {
        setTags(tags);
        // Tags are written before the page opens; a null map keeps whatever tags were stored
        // before.
        showInbox();
    }

    public void showInbox() {
        GarriMexActivity.start(mContext, GarriMexActivity.PAGE_CONVERSATION, new Bundle());
    }

    public void login(String id, String name, String email) {
        UserProfile.USER_ID = id;
        UserProfile.USER_NAME = name;
        UserProfile.EMAIL = email;
        // The profile fields are set first because getLoginParams reads them as the request is
        // built. The server's answer is dropped.
        GarriMexRequest.getInstance().requestPostByJson(API.LOGIN, ResponseHelper.getLoginParams(), null);
    }

    /** Back to an anonymous user. */
    public void logout() {
        // Only the local profile is reset. No request is sent, and the push token is kept.
        UserProfile.USER_ID = "";
        UserProfile.USER_NAME = "";
        UserProfile.EMAIL = "";
        UserProfile.CUSTOM_DATA = new JSONObject();
    }

    public void addPropertyString(String key, String value) {
        JsonHelper.put(UserProfile.CUSTOM_DATA, key, value);
    }

    public void addPropertyInteger(String key, int value) {
        JsonHelper.put(UserProfile.CUSTOM_DATA, key, value);
    }

    public void addPropertyDate(String key, Date value) {
        // Dates are stored as epoch milliseconds, so the Unix epoch itself becomes 0.
        JsonHelper.put(UserProfile.CUSTOM_DATA, key, value.getTime());
    }

    public void registerPushToken(String token) {
        // The token is only stored; it reaches the server with the next login.
        UserProfile.PUSH_TOKEN = token;
    }

    private void setTags(HashMap<String, String> tags) {
        if (tags != null) {
            // The map replaces any earlier "tags" entry as a whole rather than merging with it.
            JsonHelper.put(UserProfile.CUSTOM_DATA, "tags", new JSONObject(tags));
        }
    }
}
