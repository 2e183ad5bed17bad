/*
 * One shared OkHttpClient sends every request asynchronously. newRequest turns host-relative paths
 * into full URLs and adds an appId header. It reads API.HOST_URL and Const.APP_ID when each
 * request is built, so init must have set both first.
 */
package net.garrimex.core.net.http;

import java.io.IOException;

import net.garrimex.common.API;
import net.garrimex.common.Const;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The SDK's HTTP client. A url starting with "/" is a path on the configured host
 * (API.REQUEST_SCHEME + API.HOST_URL). Callbacks run on okhttp's threads.
 */
public class GarriMexRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static volatile GarriMexRequest sInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    public static GarriMexRequest getInstance() {
        // Double-checked locking: the volatile field lets other threads see the instance fully
        // built once it is set.
        if (sInstance == null) {
            synchronized (GarriMexRequest.class) {
                if (sInstance == null) {
                    sInstance = new GarriMexRequest();
                }
            }
        }
        return sInstance;
    }

    public void requestGetRaw(String url, Callback callback) {
        mClient.newCall(newRequest(url).build()).enqueue(callback);
    }

    /**
     * A null callback sends the request and drops the answer.
     */
    public void requestPostByJson(String url, JSONObject params, Callback callback) {
        // String.valueOf turns a null params into the body text "null" instead of failing.
        RequestBody body = RequestBody.create(String.valueOf(params), JSON);
        mClient.newCall(newRequest(url).post(body).build())
                .enqueue(callback != null ? callback : new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Closing the unread response releases its connection.
                        response.close();
                    }
                });
    }

    private static Request.Builder newRequest(String url) {
        String fullUrl = url.startsWith("/") ? API.REQUEST_SCHEME + API.HOST_URL + url : url;
        return new Request.Builder().url(fullUrl).header("appId", Const.APP_ID);
    }
}
