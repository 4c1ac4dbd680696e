// Stand-in for Discord's webhook API: a local receiver that answers as a webhook does.
package discord;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class WebhookReceiver {
    private static final class Msg {
        final String id, channelId;
        volatile String content;
        Msg(String id, String channelId, String content) { this.id = id; this.channelId = channelId; this.content = content; }
    }

    private final HttpServer server;
    private final AtomicLong nextId = new AtomicLong(1000000000000000001L);
    private final Map<String, Msg> messages = new ConcurrentHashMap<>();
    private final Map<String, String> channels = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();

    private WebhookReceiver(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
    }

    public static WebhookReceiver start(int port) throws IOException {
        WebhookReceiver r = new WebhookReceiver(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        r.server.start();
        return r;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public List<String> requests() {
        synchronized (requests) { return new ArrayList<>(requests); }
    }

    public static void main(String[] args) throws IOException {
        WebhookReceiver r = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Discord webhook receiver listening on http://127.0.0.1:" + r.port() + "/api/webhooks/1/token");
    }

    private String newId() { return Long.toString(nextId.getAndIncrement()); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String line = method + " " + path + (rawQuery != null ? "?" + rawQuery : "") + " " + body.replace("\r", " ").replace("\n", " ");
            synchronized (requests) { requests.add(line); }
            System.out.println("[discord] " + line);

            Map<String, String> query = parseQuery(rawQuery);
            String[] parts = path.split("/");
            // parts: "", "api", "webhooks", id, token [, "messages", messageId]
            boolean hook = parts.length >= 5 && parts[1].equals("api") && parts[2].equals("webhooks");
            // The id and token segments are never checked, so any webhook path is accepted, where
            // Discord answers an unknown webhook or a wrong token with an error.
            if (hook && parts.length == 5 && method.equals("POST")) {
                JsonObject json = parseBody(body);
                if (json == null) { badJson(ex); return; }
                String threadName = str(json, "thread_name");
                String channelId;
                if (threadName != null && !threadName.isEmpty()) channelId = newId();
                else if (query.get("thread_id") != null) channelId = query.get("thread_id");
                else channelId = channels.computeIfAbsent(parts[3], k -> newId());
                // A body with no content, such as {}, is stored with null content, where Discord
                // rejects a message that has nothing to send.
                Msg m = new Msg(newId(), channelId, str(json, "content"));
                messages.put(m.id, m);
                if ("true".equals(query.get("wait"))) send(ex, 200, toJson(m));
                else { ex.sendResponseHeaders(204, -1); }
            } else if (hook && parts.length == 7 && parts[5].equals("messages") && method.equals("PATCH")) {
                JsonObject json = parseBody(body);
                if (json == null) { badJson(ex); return; }
                // Any stored message can be edited through any webhook path, while Discord only
                // lets a webhook edit messages that it sent.
                Msg m = messages.get(parts[6]);
                String thread = query.get("thread_id");
                if (m == null || (thread != null && !thread.equals(m.channelId))) {
                    send(ex, 404, "{\"message\": \"Unknown Message\", \"code\": 10008}");
                    return;
                }
                if (json.has("content")) m.content = str(json, "content");
                send(ex, 200, toJson(m));
            } else {
                // Reading or deleting a message lands here with a 404, although Discord's webhook
                // API supports both.
                send(ex, 404, "{\"message\": \"404: Not Found\", \"code\": 0}");
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject parseBody(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String toJson(Msg m) {
        // Only three fields are written, where Discord returns a full message object.
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("channel_id", m.channelId);
        o.addProperty("content", m.content);
        return o.toString();
    }

    private static void badJson(HttpExchange ex) throws IOException {
        send(ex, 400, "{\"message\": \"Cannot send an empty message\", \"code\": 50006}");
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }
}
