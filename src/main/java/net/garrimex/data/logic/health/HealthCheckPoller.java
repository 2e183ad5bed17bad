/*
 * Polls a health-check URL on its own HandlerThread and feeds each parsed result into
 * MaintenanceState, which also caches it. start stores the URL and interval, resets the failure
 * count and posts MSG_CHECK at once. handleMessage issues one GET; its callback either schedules
 * the next poll at the server-given frequency or goes through onHealthCheckFailure, which backs
 * off exponentially and stops after six consecutive failures. stop clears the mActive flag that
 * every callback checks first, so results arriving after it are dropped. applyInitHealthConfig and
 * startAfterInitFailure pick the URL and frequency from init data, the cache or a default.
 */
package net.garrimex.data.logic.health;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.data.logic.maintenance.MaintenanceState;
import net.garrimex.data.model.health.HealthCheckConfig;
import net.garrimex.utils.TLog;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 系统健康状态轮询器.
 * 按指定频率轮询 healthCheck 接口, 解析 maintenance/frequency/text.
 */
public class HealthCheckPoller extends Handler {

    private static final String TAG = "HealthCheckPoller";
    private static final int MSG_CHECK = 1;
    /**
     * Double-checked locking in getInstance relies on this being volatile so other threads never
     * see a half-built instance.
     */
    private static volatile HealthCheckPoller sInstance;

    /** 连续失败达到该次数后终止本次轮询. */
    private static final int MAX_CONSECUTIVE_FAILURES = 6;
    private static final int FALLBACK_FREQ_SECONDS = 300; // 5分钟兜底
    /** 退避倍率: mFrequency * 2^(failCount-1), 封顶 MAX_BACKOFF_SECONDS. */
    private static final double BACKOFF_FACTOR = 2;
    /** 每次等待的最大时长. */
    private static final int MAX_BACKOFF_SECONDS = 3600;

    private volatile String mUrl;
    /**
     * Interval in seconds, used both as the normal poll delay and as the starting value for
     * backoff.
     */
    private volatile int mFrequency;
    private volatile boolean mActive = false;

    /**
     * Reset to zero by start, by any successful poll and by stopAndClear.
     */
    private volatile int mConsecutiveFailures = 0;

    public static HealthCheckPoller getInstance() {
        if (sInstance == null) {
            synchronized (HealthCheckPoller.class) {
                if (sInstance == null) {
                    sInstance = new HealthCheckPoller();
                }
            }
        }
        return sInstance;
    }

    private HealthCheckPoller() {
        // The looper comes from a dedicated thread, so handleMessage and the scheduled polls never
        // run on the main thread.
        super(createLooper());
    }

    private static Looper createLooper() {
        HandlerThread thread = new HandlerThread("HealthCheckPoller");
        thread.start();
        return thread.getLooper();
    }

    // ==================== Public API ====================

    /**
     * 应用 init 的健康处理策略: 地址无效时停止轮询并清除缓存.
     */
    public void applyInitHealthConfig(String initHealthCheckUrl, int initHealthCheckFrequency) {
        String url = resolveHealthCheckUrl(initHealthCheckUrl);
        if (url == null) {
            // A blank or unusable init URL removes the cached config as well, so a later
            // startAfterInitFailure falls back to the default URL.
            stopAndClear();
            return;
        }

        start(url, initHealthCheckFrequency);
    }

    /**
     * 应用 init 的健康处理策略: init 失败时优先使用缓存的配置.
     */
    public void startAfterInitFailure() {
        HealthCheckConfig lastHealthCheckConfig = MaintenanceState.getInstance().getCachedConfig();
        String lastHealthCheckUrl = MaintenanceState.getInstance().getCachedUrl();
        // Both the cached config and the cached URL must be present; a cached config whose JSON no
        // longer parses counts as missing.
        if (lastHealthCheckConfig != null && !TextUtils.isEmpty(lastHealthCheckUrl)) {
            start(lastHealthCheckUrl, lastHealthCheckConfig.getFrequency());
            return;
        }

        String fallbackUrl = API.REQUEST_SCHEME + API.HOST_URL + API.HEALTH_STATUS_PATH;
        // Frequency 0 makes resolveNextIntervalSeconds use Const.HEALTH_CHECK_INIT_FREQ, or 300
        // seconds if that is not positive.
        start(fallbackUrl, 0);
    }

    /**
     * 开始轮询.
     * @param url       healthCheck 接口地址
     * @param frequency 轮询频率(秒)
     */
    public void start(String url, int frequency) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mUrl = url;
        mFrequency = resolveNextIntervalSeconds(frequency);
        mConsecutiveFailures = 0;
        mActive = true;
        // Dropping any pending check first keeps a single MSG_CHECK in the queue, so repeated
        // start calls poll once now instead of stacking.
        removeMessages(MSG_CHECK);
        sendEmptyMessage(MSG_CHECK);
        TLog.d(TAG, "start polling, intervalSec=" + mFrequency);
    }

    /**
     * 停止轮询（不清除缓存）.
     */
    public void stop() {
        mActive = false;
        // Only queued messages are removed; a request already in flight still completes, and its
        // callback returns because mActive is false.
        removeCallbacksAndMessages(null);
        TLog.d(TAG, "stop polling");
    }

    /**
     * 停止轮询并清除缓存.
     */
    public void stopAndClear() {
        stop();
        mConsecutiveFailures = 0;
        MaintenanceState.getInstance().clear();
    }

    @Override
    public void handleMessage(Message msg) {
        // The URL is read once so that cacheConfig stores the URL actually requested, even if
        // start changes mUrl during the request.
        final String url = mUrl;
        if (TextUtils.isEmpty(url)) {
            // With no URL, nothing is requested and nothing is rescheduled, so polling stays idle
            // until start is called.
            return;
        }

        GarriMexRequest.getInstance().requestGetRaw(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!mActive) {
                    return;
                }
                onHealthCheckFailure("onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!mActive) {
                    return;
                }
                try {
                    int code = response.code();
                    String json = response.body() != null ? response.body().string() : null;
                    // stop() may have come while the body was read.
                    if (!mActive) {
                        return;
                    }
                    // A 2xx response whose body is missing, empty or not a JSON object is treated
                    // like an HTTP error and counts toward the failure limit.
                    HealthCheckConfig config = response.isSuccessful() ? HealthCheckConfig.fromJson(json) : null;
                    if (!response.isSuccessful() || config == null) {
                        String reason = response.isSuccessful() ? "badJson/emptyBody" : ("httpCode=" + code);
                        TLog.d(TAG, "healthCheck code=" + code + " failure, reason=" + reason);
                        onHealthCheckFailure(reason);
                        return;
                    }

                    mConsecutiveFailures = 0;

                    // 更新维护状态和展示文本
                    MaintenanceState.getInstance().update(config);
                    // A server frequency of 0 or less falls back to the default interval; the
                    // value stored here also becomes the base for later backoff.
                    mFrequency = resolveNextIntervalSeconds(config.getFrequency());

                    // 保存最后一次成功的配置
                    MaintenanceState.getInstance().cacheConfig(url, config);

                    TLog.d(TAG, "healthCheck code=" + code
                            + " maintenance=" + config.getMaintenance()
                            + " next=" + mFrequency + "s");
                    scheduleNext(mFrequency);
                } catch (IOException e) {
                    TLog.d(TAG, "healthCheck read failed " + e.getMessage());
                    onHealthCheckFailure("readFailed: " + e.getMessage());
                } finally {
                    // Runs on every path, including the early returns and the read failure, so the
                    // response is always closed.
                    response.close();
                }
            }
        });
    }

    private void scheduleNext(int delaySeconds) {
        // Removing first keeps a single pending check even if a start call raced with this
        // response.
        removeMessages(MSG_CHECK);
        sendEmptyMessageDelayed(MSG_CHECK, delayMs(delaySeconds));
    }

    /**
     * Positive values pass through unchanged: 60 gives 60, while 0 or -5 gives
     * Const.HEALTH_CHECK_INIT_FREQ if positive, otherwise 300.
     */
    private static int resolveNextIntervalSeconds(int responseIntervalSeconds) {
        if (responseIntervalSeconds > 0) {
            return responseIntervalSeconds;
        }
        return Const.HEALTH_CHECK_INIT_FREQ > 0 ? Const.HEALTH_CHECK_INIT_FREQ : FALLBACK_FREQ_SECONDS;
    }

    /** 在基础间隔上叠加 0~10% 的均匀抖动, 降低同频用户堆积到同一瞬间发起重试的概率. */
    private static long delayMs(int intervalSec) {
        // For 60 seconds, base is 60000 ms and the result falls in 60000 to 65999 ms; an interval
        // of 0 becomes 1000 to 1099 ms.
        int seconds = Math.max(1, intervalSec); // 兜底值不得 < 1s
        double base = seconds * 1000L;
        double jitter = base * 0.1 * Math.random(); // [0, baseMs * 0.1)
        return (long) (base + jitter);
    }

    private void onHealthCheckFailure(String reason) {
        // A failure callback arriving after stop must not schedule a new poll.
        if (!mActive) {
            return;
        }

        mConsecutiveFailures = mConsecutiveFailures + 1;
        final int failCount = mConsecutiveFailures;
        if (failCount >= MAX_CONSECUTIVE_FAILURES) {
            TLog.d(TAG, "healthCheck failure reached max consecutive failures=" + failCount
                    + ", terminate polling. reason=" + reason);
            stop();
            return;
        }

        int backoffSeconds = computeBackoffSeconds(failCount);
        TLog.d(TAG, "healthCheck failure consecutive=" + failCount
                + ", backoffSeconds=" + backoffSeconds
                + ". reason=" + reason);
        scheduleNext(backoffSeconds);
    }

    /** 指数退避: 2^(failCount-1) * startSeconds, 封顶 MAX_BACKOFF_SECONDS. */
    private int computeBackoffSeconds(int failCount) {
        // With mFrequency 60, failures 1 to 5 give 60, 120, 240, 480 and 960 seconds; with 600,
        // the fourth failure gives 4800, capped to 3600.
        int startSeconds = Math.max(1, mFrequency);
        double exp = Math.pow(BACKOFF_FACTOR, failCount - 1);    // 2^(n-1)
        long backoffSeconds = Math.max(1L, Math.round(startSeconds * exp));
        return (int) Math.min(MAX_BACKOFF_SECONDS, backoffSeconds);
    }

    private static String resolveHealthCheckUrl(String initHealthCheckUrl) {
        String healthCheckUrl = initHealthCheckUrl == null ? "" : initHealthCheckUrl.trim();
        if (TextUtils.isEmpty(healthCheckUrl)) {
            return null;
        } else if (healthCheckUrl.startsWith("http://") || healthCheckUrl.startsWith("https://")) {
            return healthCheckUrl;
        } else if (healthCheckUrl.startsWith("/") && healthCheckUrl.length() > 1) {
            // The relative path is also written into API.HEALTH_STATUS_PATH, so the default URL
            // that startAfterInitFailure builds later uses the same path.
            API.HEALTH_STATUS_PATH = healthCheckUrl;
            return API.REQUEST_SCHEME + API.HOST_URL + healthCheckUrl;
        }
        // Anything else, including "/" alone or a path without a leading slash such as "health",
        // is rejected.
        return null;
    }
}
