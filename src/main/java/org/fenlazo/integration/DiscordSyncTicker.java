package org.fenlazo.integration;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.fenlazo.NairMod;
import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;

/**
 * Mirrors nations and wars to Discord webhooks, once a second while discord.enabled is on: the
 * queued war events go to the war channel, one line each, and every nation keeps one forum thread
 * whose first message is edited when the nation's summary changes. Requests run off the server
 * thread; their results are applied on it at the next pass. Each webhook gets at most one request
 * at a time and one per minSecondsBetweenPosts.
 */
public final class DiscordSyncTicker {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final Queue<Runnable> results = new ConcurrentLinkedQueue<>();
    private final Map<String, Long> lastPostMs = new HashMap<>();
    private final Set<String> inFlight = new HashSet<>();
    /** The summary each nation's forum message last showed. */
    private final Map<UUID, String> posted = new HashMap<>();
    /** A nation whose forum edit failed is tried again after this time, so it doesn't hold up the others. */
    private final Map<UUID, Long> editRetryAtMs = new HashMap<>();
    private static final long EDIT_RETRY_MS = 60_000L;
    private int tickBucket = 0;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (++tickBucket < 20) return;
        tickBucket = 0;

        try {
            for (Runnable r; (r = results.poll()) != null; ) r.run();

            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null || !NairConfig.DISCORD_ENABLED.get()) return;
            NairSavedData data = NairSavedData.get(server.m_129783_());
            postWarEvent(data);
            syncNationForum(server, data);
        } catch (Throwable t) {
            NairMod.LOGGER.warn("[NAIR] Discord sync failed", t);
        }
    }

    private void postWarEvent(NairSavedData data) {
        String url = NairConfig.DISCORD_WAR_WEBHOOK.get().trim();
        EventEmitter.Queued next = EventEmitter.WAR_QUEUE.peek();
        if (next == null || !mayPost(url)) return;
        send(url, "POST", url, content(warLine(data, next), null), ok -> {
            // The event leaves the queue only once it went out, so a failed post is tried again.
            if (ok != null) EventEmitter.WAR_QUEUE.remove(next);
        });
    }

    private void syncNationForum(MinecraftServer server, NairSavedData data) {
        String url = NairConfig.DISCORD_NATION_FORUM_WEBHOOK.get().trim();
        if (!mayPost(url)) return;
        for (Nation n : data.getAllNations()) {
            String summary = summary(server, data, n);
            boolean hasThread = n.discordForumThreadId != null && !n.discordForumThreadId.isEmpty();
            if (hasThread && summary.equals(posted.get(n.id))) continue;
            if (hasThread && System.currentTimeMillis() < editRetryAtMs.getOrDefault(n.id, 0L)) continue;

            if (!hasThread) {
                send(url, "POST", withQuery(url, "wait=true"), content(summary, n.name), reply -> {
                    if (reply == null || !reply.has("id") || !reply.has("channel_id")) return;
                    n.discordForumThreadId = reply.get("channel_id").getAsString();
                    n.discordForumMessageId = reply.get("id").getAsString();
                    data.m_77762_();
                    posted.put(n.id, summary);
                });
            } else {
                String edit = url + "/messages/" + n.discordForumMessageId + "?thread_id=" + n.discordForumThreadId;
                send(url, "PATCH", edit, content(summary, null), reply -> {
                    if (reply != null) {
                        posted.put(n.id, summary);
                    } else if (NairConfig.DISCORD_RECREATE_THREAD_ON_EDIT_FAIL.get()) {
                        // Forgetting the thread makes the next pass open a new one.
                        n.discordForumThreadId = "";
                        n.discordForumMessageId = "";
                        data.m_77762_();
                    } else {
                        editRetryAtMs.put(n.id, System.currentTimeMillis() + EDIT_RETRY_MS);
                    }
                });
            }
            return;
        }
    }

    /** An empty URL turns the endpoint off; otherwise one request at a time, spaced by the rate limit. */
    private boolean mayPost(String url) {
        if (url.isEmpty() || inFlight.contains(url)) return false;
        long minGapMs = Math.max(0, NairConfig.DISCORD_MIN_SECONDS_BETWEEN_POSTS.get()) * 1000L;
        return System.currentTimeMillis() - lastPostMs.getOrDefault(url, 0L) >= minGapMs;
    }

    /**
     * Sends off the server thread. The callback runs on the server thread with the reply's JSON
     * (an empty object for a reply without a body), or null when the request failed.
     */
    private void send(String webhook, String method, String url, String body, Consumer<JsonObject> onResult) {
        inFlight.add(webhook);
        lastPostMs.put(webhook, System.currentTimeMillis());
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(body))
                .build();
        http.sendAsync(req, HttpResponse.BodyHandlers.ofString()).handle((resp, err) -> {
            JsonObject reply = null;
            if (err == null && resp.statusCode() / 100 == 2) {
                try {
                    reply = resp.body().isBlank() ? new JsonObject() : GSON.fromJson(resp.body(), JsonObject.class);
                } catch (RuntimeException ignored) {
                }
            } else {
                NairMod.LOGGER.warn("[NAIR] Discord {} failed: {}", method, err != null ? err.toString() : "HTTP " + resp.statusCode());
            }
            JsonObject result = reply;
            results.add(() -> {
                inFlight.remove(webhook);
                onResult.accept(result);
            });
            return null;
        });
    }

    private static String content(String text, String threadName) {
        JsonObject o = new JsonObject();
        o.addProperty("content", text);
        if (threadName != null) o.addProperty("thread_name", threadName);
        return GSON.toJson(o);
    }

    private static String withQuery(String url, String query) {
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /** "war_declared: attackerNationId=Red Land, ..." with nation ids shown as nation names. */
    private static String warLine(NairSavedData data, EventEmitter.Queued q) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Object> e : new TreeMap<>(q.payload()).entrySet()) {
            parts.add(e.getKey() + "=" + nameIfNation(data, e.getValue()));
        }
        return q.event() + ": " + String.join(", ", parts);
    }

    private static Object nameIfNation(NairSavedData data, Object value) {
        try {
            Nation n = data.getNation(UUID.fromString(String.valueOf(value)));
            return n == null ? value : n.name;
        } catch (IllegalArgumentException notAUuid) {
            return value;
        }
    }

    private static String summary(MinecraftServer server, NairSavedData data, Nation n) {
        String leader = n.leader == null ? "?" : server.m_129927_().m_11002_(n.leader)
                .map(p -> p.getName()).orElse(n.leader.toString().substring(0, 8));
        return "**" + n.name + "** [" + n.abbreviation + "]"
                + "\nLeader: " + leader
                + "\nMembers: " + n.members.size()
                + "\nPoints: " + n.points
                + "\nClaimed chunks: " + n.claimedChunks
                + "\nAllies: " + names(data, data.getAlliesNation(n.id))
                + "\nEnemies: " + names(data, data.getEnemiesNation(n.id));
    }

    private static String names(NairSavedData data, Iterable<UUID> ids) {
        List<String> out = new ArrayList<>();
        for (UUID id : ids) {
            Nation n = data.getNation(id);
            if (n != null) out.add(n.name);
        }
        out.sort(null);
        return out.isEmpty() ? "none" : String.join(", ", out);
    }
}
