/*
 * Delivers claim eligibility and cost figures for one chunk to the client and stores them in the
 * hover state, stamped with the time they arrived. The eleven fields are written and read in the
 * same order, so encode and decode must change together.
 */
package org.fenlazo.net;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.client.xaero.HoverChunkInfoState;

/**
 * S2C claim info for the chunk the player is hovering on the map.
 */
public record S2CHoverChunkInfoPacket(
        int cx,
        int cz,
        boolean canClaimRegular,
        int regularCost,
        boolean discountApplied,
        boolean increaseApplied,
        int ownedInDiscountArea,
        int otherInIncreaseArea,
        boolean outpostSuggested,
        int outpostCost,
        String reason
) {

    public static void encode(S2CHoverChunkInfoPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.cx);
        buf.m_130130_(pkt.cz);
        buf.writeBoolean(pkt.canClaimRegular);
        buf.m_130130_(pkt.regularCost);
        buf.writeBoolean(pkt.discountApplied);
        buf.writeBoolean(pkt.increaseApplied);
        buf.m_130130_(pkt.ownedInDiscountArea);
        buf.m_130130_(pkt.otherInIncreaseArea);
        buf.writeBoolean(pkt.outpostSuggested);
        buf.m_130130_(pkt.outpostCost);
        // A null reason arrives as an empty string, because decode does not restore null; the
        // limit 96 matches decode.
        buf.m_130072_(pkt.reason == null ? "" : pkt.reason, 96);
    }

    public static S2CHoverChunkInfoPacket decode(FriendlyByteBuf buf) {
        int cx = buf.m_130242_();
        int cz = buf.m_130242_();
        boolean can = buf.readBoolean();
        int cost = buf.m_130242_();
        boolean disc = buf.readBoolean();
        boolean inc = buf.readBoolean();
        int owned = buf.m_130242_();
        int other = buf.m_130242_();
        boolean outSuggested = buf.readBoolean();
        int outCost = buf.m_130242_();
        String reason = buf.m_130136_(96);
        return new S2CHoverChunkInfoPacket(cx, cz, can, cost, disc, inc, owned, other, outSuggested, outCost, reason);
    }

    public static void handle(S2CHoverChunkInfoPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // Without a client instance the info is dropped.
            if (mc == null) return;

            // The timestamp is this client's own clock when the packet is processed. It records
            // arrival here, not the time the server computed the figures.
            long now = System.currentTimeMillis();

            // The chunk is passed both as a value built from cx and cz and as the two raw ints,
            // followed by every packet field in order.
            HoverChunkInfoState.put(new HoverChunkInfoState.Info(
                    ChunkPos.m_45589_(pkt.cx, pkt.cz),
                    pkt.cx,
                    pkt.cz,
                    pkt.canClaimRegular,
                    pkt.regularCost,
                    pkt.discountApplied,
                    pkt.increaseApplied,
                    pkt.ownedInDiscountArea,
                    pkt.otherInIncreaseArea,
                    pkt.outpostSuggested,
                    pkt.outpostCost,
                    pkt.reason,
                    now
            ));
        });
        ctx.get().setPacketHandled(true);
    }
}
