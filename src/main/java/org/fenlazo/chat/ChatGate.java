package org.fenlazo.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Null-safe helper for sending a message to a player.
 */
public final class ChatGate {
    private ChatGate(){}

    public static void send(ServerPlayer p, Component msg) {
        // Silently does nothing when either the player or the message is null.
        if (p == null || msg == null) return;
        p.m_213846_(msg);
    }
}
