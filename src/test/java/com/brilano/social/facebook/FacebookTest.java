/*
 * Drives the Facebook bridge ZenSocialSDKFacebook under Robolectric and checks both sides of each
 * call. For login, sharing and dialogs, the test reads the request from the FacebookActivity
 * intent that the SDK started. Results are fed back to the inherited main activity, and what
 * reached the engine is read through the inherited engineCall and args helpers. The current access
 * token is global SDK state, so noToken clears it after every test together with the debug
 * logging. App events are checked by turning on the SDK's debug log and parsing the lines it
 * writes.
 */
package com.brilano.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brilano.GameTestBase;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

public class FacebookTest extends GameTestBase {

    @After
    public void noToken() {
        // Without this a token set by one test would leak into the next, and
        // statusAnswersFromTheCurrentToken begins by asserting it is logged out.
        AccessToken.setCurrentAccessToken(null);
        // Undoes logFacebook, which only some tests call.
        FacebookSdk.setIsDebugEnabled(false);
    }

    /**
     * Every token carries the fixed string "token-1" and user "user-1", and the given permissions
     * are its granted ones. The assertions compare against "token-1".
     */
    private static AccessToken token(String... permissions) {
        return new AccessToken("token-1", FacebookSdk.getApplicationId(), "user-1", Arrays.asList(permissions),
                null, null, null, null, null, null);
    }

    /** The activity Facebook's SDK started for the engine's call (its login or a dialog). */
    private static Intent facebookActivity() {
        // The SDK posts the activity start to the main looper, so the looper must run before the
        // started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so two calls in a row see two separate
        // launches.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", intent.getComponent().getClassName());
        return intent;
    }

    private static LoginClient.Request loginRequest(Intent intent) {
        // The same request parcel serves two purposes: checking the asked permissions and building
        // a result that matches this login.
        return intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
    }

    /** What Facebook's SDK logged under the tag, with its debug log on for the behavior. */
    private static List<String> facebookLog(String tag) {
        List<String> messages = new ArrayList<>();
        // The SDK logs a behavior under "FacebookSDK." plus its tag, and the messages come back in
        // logged order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK." + tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void logFacebook(LoggingBehavior behavior) {
        // Both settings are needed: the SDK writes a behavior's log only when debug is enabled and
        // that behavior has been added.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(behavior);
    }

    @Test
    public void loginAsksForThePermissionsAndItsResultReachesTheEngine() throws Exception {
        // Permissions arrive as one comma-separated string.
        ZenSocialSDKFacebook.login("email,public_profile");
        Intent login = facebookActivity();
        // Only inclusion is checked, not an exact list.
        assertTrue(loginRequest(login).getPermissions().containsAll(Arrays.asList("email", "public_profile")));
        // a publish permission with a read one: Facebook's publish login would refuse the read one
        ZenSocialSDKFacebook.login("email,publish_actions");
        assertTrue(loginRequest(facebookActivity()).getPermissions().containsAll(Arrays.asList("email", "publish_actions")));

        // a token cached by an earlier process is logged out too
        AccessToken.setCurrentAccessToken(token("public_profile"));
        ZenSocialSDKFacebook.logout();
        assertFalse(ZenSocialSDKFacebook.isLoggedIn());

        // A success result paired with the first login's request, granting email and
        // public_profile.
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.createTokenResult(loginRequest(login), token("email", "public_profile")));
        // The result is delivered as the main activity's result for the first login intent, even
        // though a logout happened in between.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, result);
        JSONObject success = args(engineCall("onActionResult"));
        assertEquals(0, success.getInt("code"));
        // The message is itself JSON text, so it is parsed a second time to reach accessToken.
        assertEquals("token-1", new JSONObject(success.getString("message")).getString("accessToken"));
        // This logout clears the token that the delivered result had installed.
        ZenSocialSDKFacebook.logout();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void statusAnswersFromTheCurrentToken() {
        assertFalse(ZenSocialSDKFacebook.isLoggedIn());
        // With no token the bridge answers an empty string and an empty list, not null.
        assertEquals("", ZenSocialSDKFacebook.getAccessToken());
        assertEquals("{\"permissions\":[]}", ZenSocialSDKFacebook.getPermissionList());
        AccessToken.setCurrentAccessToken(token("email"));
        // All three status methods depend on the same token.
        assertTrue(ZenSocialSDKFacebook.isLoggedIn() && ZenSocialSDKFacebook.isLogined() && ZenSocialSDKFacebook.canAutoLogin());
        assertEquals("token-1", ZenSocialSDKFacebook.getAccessToken());
        assertEquals("{\"permissions\":[\"email\"]}", ZenSocialSDKFacebook.getPermissionList());
    }

    @Test
    public void sharingAndGameRequests() throws Exception {
        ZenSocialSDKFacebook.share("{\"link\":\"https://x.test/win\",\"hashTag\":\"#slots\"}");
        // The SDK passes the dialog's action and params in the METHOD_ARGS bundle. A share with a
        // link goes out as "feed".
        Bundle feed = facebookActivity().getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", feed.getString("action"));
        assertEquals("https://x.test/win", feed.getBundle("params").getString("link"));

        // With invalid image data refused, the missing files fail to decode, so the share ends
        // with code 1 in onShareResult and no activity is started.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ZenSocialSDKFacebook.share("{\"localImageList\":\"/nowhere/a.png,/nowhere/b.png\"}");
        JSONObject unreadable = args(engineCall("onShareResult"));
        assertEquals(1, unreadable.getInt("code"));

        // Only the "apprequests" dialog can be presented; "feed" or a missing "dialog" key answers
        // false.
        assertTrue(ZenSocialSDKFacebook.canPresentDialogWithParams("{\"dialog\":\"apprequests\"}"));
        assertFalse(ZenSocialSDKFacebook.canPresentDialogWithParams("{\"dialog\":\"feed\"}"));
        assertFalse(ZenSocialSDKFacebook.canPresentDialogWithParams("{}"));
        // An app request without "message" fails, and its error text arrives as the second
        // onShareResult call.
        ZenSocialSDKFacebook.appRequest("{\"to\":\"11,22\"}");
        assertEquals(2, engineCalls("onShareResult", 2).size());
        assertTrue(engineCalls("onShareResult", 2).get(1).contains("need to add property 'message'"));
        // With a message present, the same request reaches the apprequests dialog, with message
        // and to passed unchanged.
        ZenSocialSDKFacebook.dialog("{\"dialog\":\"apprequests\",\"message\":\"Spin with me\",\"to\":\"11,22\"}");
        Bundle request = facebookActivity().getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("apprequests", request.getString("action"));
        assertEquals("Spin with me", request.getBundle("params").getString("message"));
        assertEquals("11,22", request.getBundle("params").getString("to"));
    }

    @Test
    public void graphResponseReachesTheEngineWithItsCallbackId() throws Exception {
        // A token is set so that api issues the graph request.
        AccessToken.setCurrentAccessToken(token("public_profile"));
        // Param3 is JSON text nested inside the JSON, and Param4 is the callback id the engine
        // expects back.
        ZenSocialSDKFacebook.api("{\"Param1\":\"me/friends\",\"Param2\":0,\"Param3\":\"{\\\"fields\\\":\\\"id\\\"}\",\"Param4\":77}");
        // no Facebook here: the SDK answers with its error
        JSONObject graph = args(engineCall("onGraphResult"));
        // 77 is echoed from Param4; code -1 marks the SDK's error answer.
        assertEquals(77, graph.getInt("callbackId"));
        assertEquals(-1, graph.getInt("code"));
        assertNotNull(new JSONObject(graph.getString("message")).getString("error_message"));
    }

    @Test
    public void appEventsTakeTheirFormFromTheNumberOfKeys() throws Exception {
        logFacebook(LoggingBehavior.APP_EVENTS);
        // Three shapes: name, value and params; name and params; name only.
        ZenSocialSDKFacebook.logEvent("{\"Param1\":\"spin\",\"Param2\":2.5,\"Param3\":{\"slot\":7}}");
        ZenSocialSDKFacebook.logEvent("{\"Param1\":\"bonus\",\"Param2\":{\"day\":3}}");
        ZenSocialSDKFacebook.logEvent("{\"Param1\":\"open\"}");
        // Purchases take amount, currency and optional params.
        ZenSocialSDKFacebook.logPurchase("{\"Param1\":0.99,\"Param2\":\"USD\",\"Param3\":{\"sku\":\"coins_1\"}}");
        ZenSocialSDKFacebook.logPurchase("{\"Param1\":1.99,\"Param2\":\"EUR\"}");
        List<JSONObject> events = new ArrayList<>();
        for (String message : facebookLog("AppEvents")) {
            if (message.startsWith("Created app event '")) {
                // The prefix "Created app event '" is 19 characters long, so substring(19) starts
                // at the JSON, and length() - 1 drops the closing quote.
                events.add(new JSONObject(message.substring(19, message.length() - 1)));
            }
        }
        assertEquals(5, events.size());
        // Events appear in logging order. The value goes to _valueToSum, and the parameter 7 comes
        // back as the string "7".
        assertEquals(2.5, events.get(0).getDouble("_valueToSum"), 0);
        assertEquals("7", events.get(0).getString("slot"));
        assertEquals("3", events.get(1).getString("day"));
        // With two keys, the second is taken as params, so there is no value to sum.
        assertFalse(events.get(1).has("_valueToSum"));
        assertEquals("open", events.get(2).getString("_eventName"));
        // Purchases are logged under fb_mobile_purchase, with the currency under fb_currency and
        // the amount as _valueToSum.
        assertEquals("fb_mobile_purchase", events.get(3).getString("_eventName"));
        assertEquals("coins_1", events.get(3).getString("sku"));
        assertEquals("EUR", events.get(4).getString("fb_currency"));
        assertEquals(1.99, events.get(4).getDouble("_valueToSum"), 0.001);
    }
}
