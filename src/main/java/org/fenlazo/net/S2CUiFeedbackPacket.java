/*
 * Sends a feedback message with an error flag and a time-to-live in milliseconds to the client,
 * where handle passes it to UiFeedbackState.set on the client's work queue.
 */
package org.fenlazo.net;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.client.ui.UiFeedbackState;

public record S2CUiFeedbackPacket(String message, boolean error, long ttlMs) {
    public static void encode(S2CUiFeedbackPacket p, FriendlyByteBuf buf) {
        // a null message travels as the empty string
        buf.m_130072_(p.message == null ? "" : p.message, 256);
        buf.writeBoolean(p.error);
        buf.m_130103_(p.ttlMs);
    }

    public static S2CUiFeedbackPacket decode(FriendlyByteBuf buf) {
        String msg = buf.m_130136_(256);
        // The empty string is turned back into null, so an empty message and a null message both
        // arrive as null, and handle then shows nothing.
        if (msg.isEmpty()) msg = null;
        boolean err = buf.readBoolean();
        long ttl = buf.m_130258_();
        return new S2CUiFeedbackPacket(msg, err, ttl);
    }

    public static void handle(S2CUiFeedbackPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (p.message != null) {
                UiFeedbackState.set(p.message, p.error, p.ttlMs);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
