package org.fenlazo.integration;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;

import org.fenlazo.NairMod;
import org.fenlazo.config.NairConfig;

/**
 * Sink for war and points events. Every event is logged; war events are also queued for the
 * Discord mirror while it is enabled with a war webhook. Never throws, because callers emit in the
 * middle of state changes.
 */
public final class EventEmitter {
    private EventEmitter() {}

    record Queued(String event, Map<String, Object> payload) {}

    /** War events waiting for DiscordSyncTicker to post them. */
    static final Queue<Queued> WAR_QUEUE = new ConcurrentLinkedQueue<>();

    public static void emit(MinecraftServer server, String event, Map<String, Object> payload) {
        try {
            NairMod.LOGGER.info("[NAIR] event {} {}", event, payload);
            if (event != null && event.startsWith("war_") && NairConfig.DISCORD_ENABLED.get()
                    && !NairConfig.DISCORD_WAR_WEBHOOK.get().isBlank()) {
                WAR_QUEUE.add(new Queued(event, payload == null ? Map.of() : Map.copyOf(payload)));
            }
        } catch (Throwable ignored) {
        }
    }
}
