/*
 * Reports, for a chunk the client hovers over, whether the sender's nation could claim it and at
 * what cost, replying with an S2CHoverChunkInfoPacket. The chunk is looked up in the sender's
 * current dimension. handle first rules out chunks already claimed and senders without a nation.
 * It then uses OutpostClaimHelper to choose between a regular claim and an outpost, and
 * ClaimCostCalculator to price it. Every path reaching the reply sends exactly one packet, keeping
 * the defaults for fields the chosen path does not fill.
 */
package org.fenlazo.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.claim.ClaimCost;
import org.fenlazo.claim.ClaimCostCalculator;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.outpost.OutpostClaimHelper;
import org.fenlazo.outpost.OutpostSavedData;

/** Client sends the currently hovered chunk; server replies with diagnostic info. */
public record C2SRequestHoverChunkInfoPacket(int cx, int cz) {

    public static void encode(C2SRequestHoverChunkInfoPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.cx);
        buf.m_130130_(p.cz);
    }

    public static C2SRequestHoverChunkInfoPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first read is cx and the second is cz,
        // matching encode.
        return new C2SRequestHoverChunkInfoPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(C2SRequestHoverChunkInfoPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            MinecraftServer server = sp.f_8924_;
            NairSavedData data = NairSavedData.get(server.m_129783_());
            Nation n = data.getNationOf(sp.m_20148_());


            // These defaults mean not claimable at no cost; they are what the client receives when
            // the chunk is taken or the sender has no nation.
            boolean canRegular = false;
            int regularCost = 0;
            boolean discount = false;
            boolean increase = false;
            int ownedInDisc = 0;
            int otherInInc = 0;
            boolean outpostSuggested = false;
            int outpostCost = 0;
            String reason = "";

            // An existing claim is checked before nation membership, so a nationless player
            // hovering a claimed chunk sees "already claimed".
            UUID existingOwner = OpacBridge.getClaimOwner(server, sp.m_9236_().m_46472_(), p.cx, p.cz);
            if (existingOwner != null) {
                reason = "already claimed";
            } else if (n == null) {
                reason = "not in a nation";
            } else {
                var outposts = OutpostSavedData.get(server.m_129783_());
                boolean nearClaim = OutpostClaimHelper.ownsNearbyNonOutpostChunk5x5(server, n.id, n.leader, sp.m_9236_().m_46472_(), outposts, p.cx, p.cz);
                boolean nearOutpost = OutpostClaimHelper.isWithinAnyOutpost3x3(n.id, sp.m_9236_().m_46472_(), outposts, p.cx, p.cz);
                // With neither nearby owned land nor an outpost 3x3 in reach, only an outpost is
                // suggested and only its cost is filled; the discount and increase details stay at
                // their defaults.
                if (!nearClaim && !nearOutpost) {
                    outpostSuggested = true;
                    // Server-authoritative cost
                    ClaimCost cc = ClaimCostCalculator.calculate(server, n, sp.m_9236_().m_46472_(), p.cx, p.cz);
                    outpostCost = cc.cost();
                    reason = "outpost required (no owned land within 5x5)";
                } else {

                    canRegular = true;
                    // Server-authoritative cost
                    ClaimCost cc = ClaimCostCalculator.calculate(server, n, sp.m_9236_().m_46472_(), p.cx, p.cz);
                    regularCost = cc.cost();
                    discount = cc.discountApplied();
                    increase = cc.increaseApplied();
                    ownedInDisc = cc.ownedInDiscountArea();
                    otherInInc = cc.otherInIncreaseArea();
                    // When both conditions hold, the reason names the outpost, because nearOutpost
                    // is tested first.
                    reason = nearOutpost ? "near outpost (3x3)" : "near owned land (5x5)";
                }
            }

            NairNet.sendTo(sp, new S2CHoverChunkInfoPacket(
                    p.cx, p.cz,
                    canRegular,
                    regularCost, discount, increase, ownedInDisc, otherInInc,
                    outpostSuggested, outpostCost,
                    reason
            ));
        });
        ctx.get().setPacketHandled(true);
    }
}
