/*
 * Connects native code to the Facebook Android SDK through static methods. Callers pass JSON
 * strings. These are parsed and turned into SDK login, Graph, app-event, share and game-request
 * calls, and results go back through ZenFacebookCallback as a numeric code plus a JSON text. init
 * must run first with an Activity: it stores that Activity in a static field and builds the
 * CallbackManager and the request and share dialogs that onActivityResult and the later static
 * calls use. UI work is posted to the Activity's UI thread, remote images are fetched on a new
 * thread, and Graph results are handed to ZenSocialManager's GL thread. Login checks read the
 * SDK's current access token, while the user id is kept in a static field filled after a login.
 */
package com.brilano.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.brilano.social.ZenSocialManager;
import com.brilano.social.ZenSocialSDKAdapter;
import com.brilano.social.ZenSocialSDKAdapterConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle hooks are instance methods, but every field is static. So all instances share one
 * Activity, one callback manager and one set of dialogs, and the last Activity passed to init
 * wins.
 */
public class ZenSocialSDKFacebook implements ZenSocialSDKAdapter {
    private static String TAG = "ZenSocialSDKFacebook";
    /**
     * Used for UI-thread posts, dialogs and the app events logger. It is null until init, so the
     * static methods that dereference it throw NullPointerException if called before init.
     */
    private static Activity mContext;

    /**
     * Created in init and shared by the login manager and both dialogs. It must exist before
     * onActivityResult runs, which dereferences it without a null check.
     */
    private static CallbackManager          callbackManager = null;
    private static ShareDialog              shareDialog = null;
    private static GameRequestDialog        requestDialog = null;
    private static MessageDialog            messageDialog = null;

    /**
     * Written by the login callbacks and by logout. The public login checks read the SDK's current
     * token instead of this flag.
     */
    private static boolean isLoggedIn = false;
    /**
     * Only LogD looks at this flag; LogE and the direct Log calls write regardless. It starts on,
     * and setDebugMode changes it.
     */
    private static boolean bDebug = true;

    /**
     * login(String) compares each requested name against this list. One match sends the whole
     * request through logIn instead of logInWithReadPermissions.
     */
    private static final List<String> allPublishPermissions = Arrays.asList("publish_actions",
            "ads_management", "create_event", "rsvp_event", "manage_friendlists", "manage_notifications", "manage_pages");

    private static String userIdStr = "";
    /**
     * Only stores the value in nativePtr for getNativePtr to return; nothing else here reads it.
     */
    public static void setNativePtr(long nativePtr) {
        ZenSocialSDKFacebook.nativePtr = nativePtr;
    }

    public static long getNativePtr() {
        return nativePtr;
    }

    /**
     * Holds 0 until setNativePtr is called.
     */
    private static long nativePtr = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Replaces the calling thread's StrictMode policy with one that permits everything, so
        // disk or network work on that thread is neither reported nor penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {
        // Records an app activation with app events on every resume. mContext must already be set
        // by init, or this throws.
        AppEventsLogger.activateApp(mContext.getApplication());
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its request code. The callback manager dispatches it
        // to whichever registered login, share or request callback owns that code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void init(ZenSocialSDKAdapterConfig config, final Activity context) {
        // Each new Activity (a recreated one too) gets the callbacks and dialogs. mContext is set
        // before the steps that follow it, so if one of them throws, later calls with the same
        // Activity still skip the block.
        if (mContext != context) {
            // Any exception during setup is caught and printed. Fields assigned before the failing
            // step keep their new values.
            try {
                mContext = context;

                Log.d(TAG, "FacebookSdk fullyInitialize");
                // Initializes the SDK before any SDK object below is created.
                FacebookSdk.fullyInitialize();

                // One manager serves login and both dialogs, so a single onActivityResult call
                // covers all three flows.
                callbackManager = CallbackManager.Factory.create();

                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                isLoggedIn = true;
                                Log.d(TAG, "login onSuccess");
                                // Code 0 carries a JSON object with a permissions array and the
                                // accessToken string. It is sent before the /me request below, so
                                // the user id is not yet known when native code hears of the
                                // login.
                                ZenFacebookCallback.onActionResult(0, getAccesstokenMessage(loginResult.getAccessToken()));

                                // Uses the current token, which the SDK has set by the time
                                // onSuccess runs. The request runs asynchronously, so getUserID
                                // can still return "" just after the success callback.
                                GraphRequest request = GraphRequest.newMeRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(
                                                    JSONObject me,
                                                    GraphResponse response) {
                                                // A null object, or one without an id key, leaves
                                                // userIdStr as it was.
                                                if (me != null) {
                                                    try {
                                                        if (me.has("id")) {
                                                            userIdStr = me.getString("id");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                request.executeAsync();
                            }

                            @Override
                            public void onCancel() {

                                Log.d(TAG, "login canceled");
                                isLoggedIn = false;
                                String errorMsg = "{\"error_message\":\"User canceled\"}";
                                // For login, code 2 marks a cancel and code 1 an error. This lets
                                // the caller tell them apart by code alone.
                                ZenFacebookCallback.onActionResult(2, errorMsg);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                isLoggedIn = false;
                                // The default text "login failed" is used only when error itself
                                // is null.
                                ZenFacebookCallback.onActionResult(1, getErrorMessage(error, "login failed"));
                            }
                        });

                requestDialog = new GameRequestDialog(mContext);
                requestDialog.registerCallback(
                        callbackManager,
                        new FacebookCallback<GameRequestDialog.Result>() {
                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {
                                // Copies the recipient ids into a JSON array. The result holds a
                                // "to" array and the "request" id; with no recipients, "to" is an
                                // empty array.
                                JSONArray listArray = new JSONArray();
                                for (int i=0;i<result.getRequestRecipients().size();i++) {
                                    listArray.put(result.getRequestRecipients().get(i));
                                }
                                JSONObject resultJson = new JSONObject();
                                try {
                                    resultJson.put("to", listArray);
                                    resultJson.put("request",result.getRequestId());
                                    ZenFacebookCallback.onShareResult(0, resultJson.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, "requestId:" + result.getRequestId()+",receipientList:"+result.getRequestRecipients().toString());
                            }

                            @Override
                            public void onCancel() {
                                String responseString = "{\"error_message\":\"User canceled\"}";
                                // The request and share dialogs use code 1 for both cancel and
                                // error. Only the error_message text separates the two.
                                ZenFacebookCallback.onShareResult(1, responseString);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                StringBuffer responseError = new StringBuffer();
                                responseError.append("{\"error_message\":");
                                // quote escapes the SDK message, so the hand-built JSON still
                                // parses when the text contains quotes or backslashes.
                                responseError.append(JSONObject.quote(error.getMessage())).append("}");

                                ZenFacebookCallback.onShareResult(1, responseError.toString());
                                LogD("GameRequestDialog onError: " + error.getMessage());
                            }
                        });

                // Every share helper below calls show on this single dialog, which is bound to the
                // Activity given to init.
                shareDialog = new ShareDialog(mContext);
                shareDialog.registerCallback(
                        callbackManager,
                        new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                JSONObject resultJson = new JSONObject();
                                try {
                                    // org.json's put removes the key when the value is null. A
                                    // share result with no post id therefore yields {} with code
                                    // 0.
                                    resultJson.put("postId",result.getPostId());
                                    ZenFacebookCallback.onShareResult(0, resultJson.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {
                                String responseString = "{\"error_message\":\"User canceled\"}";
                                ZenFacebookCallback.onShareResult(1, responseString);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                StringBuffer responseError = new StringBuffer();
                                responseError.append("{\"error_message\":");
                                responseError.append(JSONObject.quote(error.getMessage())).append("}");

                                ZenFacebookCallback.onShareResult(1, responseError.toString());
                                LogD("GameShare onError: " + error.getMessage());
                            }
                        });
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always writes to logcat and prints the stack trace, independent of bDebug.
     */
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (bDebug == true) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Returns "" until a /me request issued after a login in this process has returned an id, and
     * again after logout.
     */
    public static String getUserID() {
        return userIdStr;
    }

    /**
     * 用户登录
     */
    public static void login() {
        // The login is started on mContext's UI thread and asks only for public_profile, a read
        // permission.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logInWithReadPermissions(mContext, Arrays.asList("public_profile"));
            }
        });
    }

    /**
     * 用户登录
     */
    public static void login(final String permissions) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Names are split on commas without trimming. So "email, user_friends" yields "
                // user_friends" with a leading space, which matches nothing in
                // allPublishPermissions and is passed on as-is.
                String[] permissionsArr = permissions.split(",");
                boolean containPublishPermission = false;
                for (int i=0;i<permissionsArr.length;i++) {
                    if (allPublishPermissions.contains(permissionsArr[i])) {
                        containPublishPermission = true;
                        break;
                    }
                }

                // If any one requested name is a publish permission, the whole list goes through
                // logIn, which takes read and publish permissions together.
                if (containPublishPermission == true) {
                    LoginManager.getInstance().logIn(mContext, Arrays.asList(permissionsArr));
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(mContext, Arrays.asList(permissionsArr));
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public static void logout(){
        // This checks the current token, so a token cached by an earlier process is logged out too.
        if(!isLoggedIn()) {
            return;
        }
        try {
            LoginManager.getInstance().logOut();
            // The flag and user id are cleared only after logOut returns. If it throws, both keep
            // their values.
            isLoggedIn = false;
            userIdStr = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * isLogined, isLoggedIn and canAutoLogin give the same answer: whether the SDK holds a current
     * access token. Nothing here looks at the token's expiry.
     */
    public static boolean isLogined() {
        return (AccessToken.getCurrentAccessToken()!=null)?true:false;
    }

    public static boolean isLoggedIn() {
        return (AccessToken.getCurrentAccessToken()!=null)?true:false;
    }

    /**
     * 是否登陆过，如果登陆过就不用再次登陆了
     */
    public static boolean canAutoLogin() {
        return (AccessToken.getCurrentAccessToken()!=null)?true:false;
    }

    public static void setDebugMode(boolean bDebug) {
        ZenSocialSDKFacebook.bDebug = bDebug;
    }

    /**
     * Returns a fixed string rather than asking FacebookSdk.
     */
    public static String getSDKVersion() {
        return "4.8.2";
    }

    public static void setSDKVersion(final String version) {}

    /**
     * Returns the raw token string, or "" when there is no current token.
     */
    public static String getAccessToken() {
        if (AccessToken.getCurrentAccessToken()!=null) {
            return AccessToken.getCurrentAccessToken().getToken();
        } else {
            return "";
        }
    }

    /**
     * Always returns a JSON object with a permissions array. With no current token the array is
     * empty, giving {"permissions":[]}.
     */
    public static String getPermissionList() {
        JSONObject permissionsObject = new JSONObject();
        JSONArray permissionsArray = new JSONArray();
        if (AccessToken.getCurrentAccessToken()!=null) {
            for (String permissionItem:AccessToken.getCurrentAccessToken().getPermissions()) {
                permissionsArray.put(permissionItem);
            }
            try {
                permissionsObject.put("permissions", permissionsArray);
                return permissionsObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached when there is no token, or when the put above threw. In both cases the key is
        // put again, so callers always find it.
        try {
            permissionsObject.put("permissions", permissionsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return permissionsObject.toString();
    }

    /**
     * 调用FB接口相关逻辑<p/>
     *
     * @param resourcePath JSON: Param1 接口地址, Param2 HttpMethod序号, Param3 参数JSON, Param4 native回调
     */
    public static void api(final String resourcePath) {
        Log.d(TAG, "api:" + resourcePath);
        try {
            // The outer parse runs on the caller's thread. A malformed string is printed and
            // nothing is posted to the UI thread.
            final JSONObject info = new JSONObject(resourcePath);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String resource = info.getString("Param1");
                        int methodEnum = info.getInt("Param2");
                        // Param2 selects the method by its position in HttpMethod.values(), so the
                        // native side must number methods in the SDK enum's declaration order.
                        HttpMethod method = HttpMethod.values()[methodEnum];
                        String params = info.getString("Param3");
                        Bundle bparams = new Bundle();
                        // Param3 is a JSON string nested inside the outer JSON. Each value is read
                        // with getString, so {"limit":5} reaches the Bundle as the string "5". If
                        // Param3 does not parse, the request is still sent with no parameters.
                        try {
                            JSONObject paramsObject = new JSONObject(params);
                            Iterator<String> iterator = paramsObject.keys();

                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = paramsObject.getString(key);
                                bparams.putString(key, value);
                            }
                        } catch (JSONException se) {
                            se.printStackTrace();
                        }

                        // Param4 is read after the parameters. If it is missing, the JSONException
                        // skips the request entirely and no native callback is made.
                        final int nativeCallback = info.getInt("Param4");

                        // The token is read when the UI-thread task runs, not when api was called,
                        // and it may be null if no one is logged in.
                        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), resource, bparams, method,
                                new com.facebook.GraphRequest.Callback() {
                                    public void onCompleted(final GraphResponse response) {
                                        // The result is moved to ZenSocialManager's GL thread
                                        // before the native callback runs. nativeCallback is
                                        // passed back unchanged so the caller can match the reply
                                        // to its request.
                                        ZenSocialManager.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (response.getError()==null) {
                                                    ZenFacebookCallback.onGraphResult(0, response.getJSONObject().toString(), nativeCallback);
                                                } else {
                                                    // On failure, the SDK's own error code becomes the
                                                    // result code, and the error message is quoted into
                                                    // error_message. On success the code is 0 and the
                                                    // response body is sent as JSON text.
                                                    ZenFacebookCallback.onGraphResult(response.getError().getErrorCode(), "{\"error_message\":"+JSONObject.quote(response.getError().getErrorMessage())+"}", nativeCallback);
                                                }
                                            }
                                        });
                                    }
                                });
                        request.executeAsync();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public static void activateApp() {
        // Does the same as onResume, for callers that drive activation themselves.
        AppEventsLogger.activateApp(mContext.getApplication());
    }

    /**
     * The form is chosen by how many keys the JSON has, not by which keys. Three keys mean name,
     * valueToSum and extras; two mean name plus either a number or an extras object; one means
     * name only. Any other count logs nothing.
     */
    public static void logEvent(final String params) {
        try {
            final JSONObject info = new JSONObject(params);
            int paramCounts = info.length();
            if (3 == paramCounts) {
                try {
                    //Param1:eventName,Param2:valueToSum,Param3:ExtraData
                    final String name = info.getString("Param1");
                    // getDouble also accepts a numeric string, so "2.5" is read as 2.5.
                    final Double val = info.getDouble("Param2");

                    JSONObject extraData = info.getJSONObject("Param3");
                    Iterator<String> iterator = extraData.keys();

                    final Bundle bundle = new Bundle();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Extras are stored as strings in the Bundle, so an extra of 3 is logged
                        // as "3".
                        bundle.putString(key, extraData.getString(key));
                    }

                    AppEventsLogger.newLogger(mContext).logEvent(name, val, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (2 == paramCounts) {
                try {
                    //Param1:eventName,Param2:valueToSum
                    final String name = info.getString("Param1");
                    final Double val = info.getDouble("Param2");
                    AppEventsLogger.newLogger(mContext).logEvent(name, val);
                } catch (JSONException e) {
                    // When Param2 is not a number, getDouble throws and this catch retries Param2
                    // as an extras object. For example,
                    // {"Param1":"level_up","Param2":{"level":"4"}} is logged here with no value.
                    try {
                        //Param1:eventName,Param2:ExtraData
                        final String name = info.getString("Param1");
                        JSONObject extraData = info.getJSONObject("Param2");
                        Iterator<String> iterator = extraData.keys();

                        final Bundle bundle = new Bundle();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            bundle.putString(key, extraData.getString(key));
                        }

                        AppEventsLogger.newLogger(mContext).logEvent(name, bundle);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (1 == paramCounts) {
                //Param1:eventName
                final String name = info.getString("Param1");
                AppEventsLogger.newLogger(mContext).logEvent(name);
            }

        } catch (JSONException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Three keys mean amount, currency code and extras; two mean amount and currency code. Any
     * other count, including one, logs nothing.
     */
    public static void logPurchase(final String params) {
        try {
            final JSONObject info = new JSONObject(params);
            int paramCounts = info.length();
            if (3 == paramCounts) {
                try {
                    final Double amount = info.getDouble("Param1");
                    String isoStr = info.getString("Param2");
                    JSONObject extraData = info.getJSONObject("Param3");

                    Iterator<String> iterator = extraData.keys();

                    final Bundle bundle = new Bundle();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        bundle.putString(key, extraData.getString(key));
                    }

                    Currency currency = null;
                    try {
                        // An unrecognized currency code falls back to the currency of the device's
                        // default locale instead of dropping the purchase.
                        currency = Currency.getInstance(isoStr);
                    } catch (IllegalArgumentException e1) {
                        currency = Currency.getInstance(Locale.getDefault());
                        e1.printStackTrace();
                    }

                    // new BigDecimal(double) keeps the exact binary value of the double. So an
                    // amount of 0.1 is passed as
                    // 0.1000000000000000055511151231257827021181583404541015625.
                    AppEventsLogger.newLogger(mContext).logPurchase(new BigDecimal(amount), currency, bundle);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if (2 == paramCounts) {
                try {
                    final Double amount = info.getDouble("Param1");
                    String isoStr = info.getString("Param2");

                    Currency currency = null;
                    try {
                        currency = Currency.getInstance(isoStr);
                    } catch (IllegalArgumentException e1) {
                        currency = Currency.getInstance(Locale.getDefault());
                        e1.printStackTrace();
                    }

                    AppEventsLogger.newLogger(mContext).logPurchase(new BigDecimal(amount), currency);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

        } catch (JSONException e3) {
            e3.printStackTrace();
        }
    }


    /**
     * Builds the login success payload from the token passed in, not from the SDK's current token.
     */
    private static String getAccesstokenMessage(AccessToken token) {
        JSONObject tokenObject = new JSONObject();
        JSONArray permissionsArray = new JSONArray();
        for (String permissionItem:token.getPermissions()) {
            permissionsArray.put(permissionItem);
        }

        try {
            tokenObject.put("permissions", permissionsArray);
            tokenObject.put("accessToken", token.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tokenObject.toString();
    }
    /**
     * Falls back to defaultMessage only when error is null. The chosen text is quoted into the
     * error_message field.
     */
    private static String getErrorMessage(Exception error, String defaultMessage) {
        StringBuffer errorBuf = new StringBuffer();
        errorBuf.append("{\"error_message\":").append(JSONObject.quote(error == null ? defaultMessage : error.getMessage())).append("}");
        return errorBuf.toString();
    }

    /**
     * One kind of share is chosen by key, in this order: link, then localImageList, then
     * remoteImage. JSON with none of these keys does nothing and sends no callback.
     */
    public static void share(final String params) {
        LogD("share invoked " + params);
        try {
            final JSONObject shareObj = new JSONObject(params);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // hashTag defaults to "" when absent, and every share path attaches it as
                        // the share hashtag.
                        String hashTag = "";
                        if (shareObj.has("hashTag")) {
                            hashTag = shareObj.getString("hashTag");
                        }

                        if (shareObj.has("link")) {
                            // Without a quote key, a single space is passed as the quote text.
                            String desc = shareObj.has("quote")?shareObj.getString("quote"):" ";
                            _shareLinkWithUrl(shareObj.getString("link"), desc, hashTag);
                        } else if (shareObj.has("localImageList")) {
                            _sharePhotolist(shareObj.getString("localImageList"), hashTag);
                        } else if (shareObj.has("remoteImage")) {
                            asyncShareWithRemoteImage(shareObj.getString("remoteImage"), hashTag);
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads on a new thread because getBitmapFromURL blocks on network I/O, then returns to
     * the UI thread to show the dialog. Failures are sent as share code 1, also from the UI
     * thread.
     */
    public static void asyncShareWithRemoteImage(final String remoteImageUrl, final String hashTag) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    final Bitmap image = getBitmapFromURL(remoteImageUrl);
                    if (image != null) {
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                _sharePhotoWithBitmap(image, hashTag);

                            }
                        });

                    } else {
                        // getBitmapFromURL returns null both on an I/O failure and on data that
                        // BitmapFactory cannot decode. Both cases report "bad remote image" with
                        // the URL.
                        onError("bad remote image: "+remoteImageUrl);
                    }
                }
                catch(Exception error)
                {
                    // Catches any exception, not only I/O, and forwards its message through
                    // onError.
                    Log.e(TAG, error.getMessage());
                    onError(error.getMessage());
                }

            }

            public void onError(String error) {
                final StringBuffer errorBuf =  new StringBuffer();
                errorBuf.append("{\"error_message\":").append(JSONObject.quote(error)).append("}");

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ZenFacebookCallback.onShareResult(1, errorBuf.toString());
                    }
                });
            }
        }).start();
    }

    public static void  _shareLinkWithUrl(String url, String quote, String hashTag) {

        // If the dialog cannot show link content, the method returns without showing anything and
        // no share callback follows.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setQuote(quote)
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag(hashTag)
                            .build())
                    .build();

            shareDialog.show(content);
        }
    }

    public static void _sharePhotolist(String localImages, String hashTag) {
        try {
            // Paths are comma-separated and not trimmed. Each file that fails to decode is skipped
            // and logged, so "a.png,missing.png" shares only a.png.
            String[] splits = localImages.split(",");
            List<SharePhoto> photoList = new ArrayList<SharePhoto>();
            for (int i = 0; i < splits.length; i++) {
                File sdcardPhoto = new File(splits[i]);
                Bitmap fileBitmap = BitmapFactory.decodeFile(sdcardPhoto.getPath());

                if (fileBitmap != null) {
                    SharePhoto sharePhoto = new SharePhoto.Builder()
                            .setBitmap(fileBitmap)
                            .build();
                    photoList.add(sharePhoto);
                } else {
                    LogD("_sharePhotolist onError: find not found: " + splits[i]);
                }

            }

            // A failure is sent only when no file decodes; partial failures still share whatever
            // was read.
            if (photoList.size() == 0) {
                StringBuffer errorBuf =  new StringBuffer();
                errorBuf.append("{\"error_message\":\" Failed to read images to share \"}");
                ZenFacebookCallback.onShareResult(1, errorBuf.toString());

                LogD("_sharePhotolist onError: " + errorBuf);
                return;
            }

            SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhotos(photoList)
                        .setShareHashtag(new ShareHashtag.Builder()
                                .setHashtag(hashTag)
                                .build())
                        .build();


            shareDialog.show(content);
        } catch (Exception error) {
            Log.e(TAG, error.getMessage());
        }

    }

    /**
     * Must run on the UI thread; asyncShareWithRemoteImage posts it there.
     */
    public static void _sharePhotoWithBitmap(Bitmap bitmap, String hashTag) {
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag(hashTag)
                        .build())
                .build();

        shareDialog.show(content);
    }

    /**
     * Blocks on network I/O. Returns null on IOException, and BitmapFactory gives null for a
     * stream it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            LogD("getBitmapFromURL src = " + src);
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Check whether the requested dialog can be presented.
     * Only "apprequests" is supported.
     *
     * @param params - JSON with the "dialog" field
     * @return true if the dialog can be presented, false otherwise
     */
    public static boolean canPresentDialogWithParams(String params) {
        try {
            JSONObject cpInfo = new JSONObject(params);
            // A missing dialog field raises JSONException, which is caught and gives false.
            String dialog = cpInfo.getString("dialog");
            if("apprequests".equals(dialog)) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * The Facebook dialog facility
     *
     * @param params - JSON with the "dialog" field and the dialog details
     */
    public static void dialog(final String params) {

        try {
            final JSONObject cpInfo = new JSONObject(params);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String dialog = cpInfo.getString("dialog");
                        // Any dialog name other than "apprequests" is ignored with no callback,
                        // matching canPresentDialogWithParams.
                        if (dialog.equals("apprequests")) {
                            WebRequestDialog(cpInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the same game request as dialog does for "apprequests", but without reading the dialog
     * field.
     */
    public static void appRequest(final String param) {
        LogD("appRequest : " + param);
        try {
            final JSONObject cpInfo = new JSONObject(param);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebRequestDialog(cpInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void WebRequestDialog(JSONObject cpInfo) throws JSONException {
        LogD("WebRequestDialog");
        // message is the only required field. Without it, code 1 goes to the share callback and no
        // dialog is shown.
        String message = safeGetJsonString(cpInfo, "message");
        if(message == null) {
            ZenFacebookCallback.onShareResult(1,"{ \"error_message\" : \" need to add property 'message' \"}");
            return;
        }

        GameRequestContent.Builder req_builder = new GameRequestContent.Builder();
        req_builder.setMessage(message);

        String to = safeGetJsonString(cpInfo, "to");
        if(to != null) {
            // to is a comma-separated id list split without trimming, so "1,2" becomes ["1","2"].
            List<String> toList = Arrays.asList(to.split(","));
            req_builder.setRecipients(toList);
        }

        String title = safeGetJsonString(cpInfo, "title");
        if(title != null) {
            req_builder.setTitle(title);
        }

        String data = safeGetJsonString(cpInfo, "data");
        if(data != null) {
            req_builder.setData(data);
        }

        GameRequestContent request = req_builder.build();
        // requestDialog was built in init, and its callback reports the outcome through
        // onShareResult.
        requestDialog.show(request);
    }

    /**
     * Swallows every exception and returns null, so callers test for null instead of catching.
     * getString also returns non-string values as their text.
     */
    private static String safeGetJsonString(JSONObject cpInfo, String field) {
        String tmp = null;
        try {
            tmp = cpInfo.getString(field);
        } catch(Exception e) {
        }
        return tmp;
    }


    private static void FBDialog(JSONObject cpInfo, String callback) throws JSONException {
    }

    private static void FBPhotoDialog(JSONObject cpInfo, String callback) throws JSONException {
    }

    private static void FBOpenGraphDialog(JSONObject cpInfo, String callback) throws JSONException {
    }

}
