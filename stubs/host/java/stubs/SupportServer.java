/*
 * STAND-IN (stubs/): a small working replacement of the support SDK's server, which can't be had
 * here. It runs on okhttp's MockWebServer on this machine (a free port on localhost) and answers
 * from its own state, which its operator (a test or a run) sets: maintenance on/off with its text
 * per language, the polling frequency, failures. The FAQs come from the data file
 * stubs/host/resources/support-faqs.json; the conversations' messages (agent replies and the user's
 * earlier ones) are added by the operator. It counts what it served and keeps what was posted to
 * it (logins, statistics, events, conversation requests).
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, AtomicInteger> served = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> posted = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> conversations = new ConcurrentHashMap<>();

    // Operator's state.
    public volatile boolean maintenance;
    public final Map<String, String> maintenanceText = new ConcurrentHashMap<>();
    public volatile int frequency = 60;
    /** What the init answer gives as the health-check url and as the language it answers in. */
    public volatile String initHealthCheckUrl = "/api/v1/health";
    public volatile String language = "";
    public volatile boolean failInit;
    public volatile boolean failHealth;

    public SupportServer start() throws IOException {
        server.setDispatcher(this);
        server.start();
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** The host (domain) the SDK is given: host and port on this machine. */
    public String host() {
        return server.getHostName() + ":" + server.getPort();
    }

    public String url(String path) {
        return "http://" + host() + path;
    }

    /** How many requests to this path were served. */
    public int served(String path) {
        AtomicInteger count = served.get(path);
        return count == null ? 0 : count.get();
    }

    /** Adds a message ({"from": "agent" | "user", "content": {"text", "attachments"}}) to a user's conversation. */
    public void addMessage(String userId, JSONObject message) {
        conversations.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(message);
    }

    /** The JSON bodies posted to this path, in order. */
    public List<JSONObject> posted(String path) {
        return posted.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        served.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        try {
            if (request.getMethod().equals("POST") && !path.equals("/api/v1/init")) {
                JSONObject params = new JSONObject(request.getBody().readUtf8());
                posted(path).add(params);
                if (path.equals("/api/v1/conversation")) {
                    List<JSONObject> messages = conversations.getOrDefault(params.optString("userId"), List.of());
                    return json(new JSONObject().put("messages", new JSONArray(messages)).put("ticketActive", !messages.isEmpty()));
                }
                return json(new JSONObject().put("code", 0));
            }
            if (path.equals("/api/v1/faqs")) {
                try (InputStream in = SupportServer.class.getResourceAsStream("/support-faqs.json")) {
                    return json(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
            if (path.equals("/help")) {
                return new MockResponse().setHeader("Content-Type", "text/html")
                        .setBody("<html><body><h1>Help center</h1></body></html>");
            }
            if (path.equals("/api/v1/init")) {
                if (failInit) {
                    return new MockResponse().setResponseCode(500);
                }
                JSONObject params = new JSONObject(request.getBody().readUtf8());
                return json(new JSONObject()
                        .put("healthCheckUrl", initHealthCheckUrl)
                        .put("healthCheckFrequency", frequency)
                        .put("language", language.isEmpty() ? params.optString("language") : language));
            }
            if (path.contains("health")) {
                if (failHealth) {
                    return new MockResponse().setResponseCode(503);
                }
                return json(new JSONObject()
                        .put("maintenance", maintenance ? 1 : 0)
                        .put("frequency", frequency)
                        .put("text", new JSONObject(maintenanceText)));
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
