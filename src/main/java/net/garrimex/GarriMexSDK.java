/*
 * Settings go into the static Const and API fields before the request, because GarriMexRequest
 * builds the URL and the appId header from them. The callback runs on an okhttp thread. After a
 * network error or a non-2xx status it starts polling in failure mode; otherwise it stores the
 * server's language and health-check frequency, then hands the health-check URL and frequency to
 * HealthCheckPoller.
 */
package net.garrimex;

import android.content.Context;

import java.io.IOException;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.health.HealthCheckPoller;
import net.garrimex.utils.TLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The support SDK's init: takes the app's settings, then posts the init request to the host. Its
 * answer starts the health-check polling: the init's health-check url and frequency on success,
 * the cached ones on failure.
 */
public class GarriMexSDK {
    private static final String TAG = "GarriMexSDK";
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void init(Context context, String appKey, String domain, String appId, String language) {
        sContext = context.getApplicationContext();
        Const.APP_KEY = appKey;
        Const.APP_ID = appId;
        Const.ORIGINAL_LANGUAGE = language;
        // HOST_URL must be set before the request below, since its "/" path is joined to this
        // host.
        API.HOST_URL = domain;

        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "appId", appId);
        JsonHelper.put(params, "appKey", appKey);
        JsonHelper.put(params, "language", language);
        GarriMexRequest.getInstance().requestPostByJson(API.INIT, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TLog.d(TAG, "init failed: " + e.getMessage());
                HealthCheckPoller.getInstance().startAfterInitFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A missing body becomes "", which JsonHelper turns into an empty object, so
                    // the fields below take their defaults.
                    String body = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        TLog.d(TAG, "init failed: httpCode=" + response.code());
                        HealthCheckPoller.getInstance().startAfterInitFailure();
                        return;
                    }
                    JSONObject data = JsonHelper.getJsonObject(body);
                    String language = JsonHelper.optString(data, "language");
                    // An absent or empty "language" falls back to the one passed to init: a
                    // response without it keeps "en".
                    Const.CORRECT_LANGUAGE = language.isEmpty() ? Const.ORIGINAL_LANGUAGE : language;
                    // Without healthCheckFrequency the frequency is 0; a missing healthCheckUrl is
                    // passed on as "".
                    Const.HEALTH_CHECK_INIT_FREQ = data.optInt("healthCheckFrequency", 0);
                    HealthCheckPoller.getInstance().applyInitHealthConfig(
                            JsonHelper.optString(data, "healthCheckUrl"), Const.HEALTH_CHECK_INIT_FREQ);
                } finally {
                    // The finally closes the response on every path, including the early return
                    // after a failed status.
                    response.close();
                }
            }
        });
    }
}
