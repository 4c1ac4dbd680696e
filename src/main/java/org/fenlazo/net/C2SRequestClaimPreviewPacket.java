/*
 * Builds a claim preview for the chunk the sender stands in and sends it back as an
 * S2CClaimPreviewPacket. The handler reads the chunk's claim owner through OpacBridge and sorts it
 * into unclaimed, ours or another nation's. It then asks OutpostClaimHelper which kinds of claim
 * would be allowed, and ClaimCostCalculator what a regular claim would cost. Those flags and costs
 * pick one hint string, and everything is packed into a single Preview record. The packet itself
 * has no payload; the position comes from the server's own view of the player.
 */
package org.fenlazo.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.claim.ClaimCost;
import org.fenlazo.claim.ClaimCostCalculator;
import org.fenlazo.claim.ClaimOwnership;
import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.net.S2CClaimPreviewPacket.Preview;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.outpost.OutpostClaimHelper;
import org.fenlazo.outpost.OutpostRules;
import org.fenlazo.outpost.OutpostSavedData;

public record C2SRequestClaimPreviewPacket() {
    public static void encode(C2SRequestClaimPreviewPacket p, FriendlyByteBuf buf) {}
    public static C2SRequestClaimPreviewPacket decode(FriendlyByteBuf buf) { return new C2SRequestClaimPreviewPacket(); }

    public static void handle(C2SRequestClaimPreviewPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;

            MinecraftServer server = sp.f_8924_;
            NairSavedData data = NairSavedData.get(server.m_129783_());
            Nation self = data.getNationOf(sp.m_20148_());
            if (self == null) {
                // A player outside any nation gets a reply with a null preview, so the client
                // still hears back.
                NairNet.sendTo(sp, new S2CClaimPreviewPacket(null));
                return;
            }

            // Dimension and chunk coordinates are taken from the player as the server sees them,
            // not from anything the client sent.
            ResourceKey<Level> dim = sp.m_9236_().m_46472_();
            int chunkX = sp.m_146902_().f_45578_;
            int chunkZ = sp.m_146902_().f_45579_;

            var outposts = OutpostSavedData.get(server.m_129783_());

            UUID claimOwner = OpacBridge.getClaimOwner(server, dim, chunkX, chunkZ);
            Preview.Status status;
            String ownerName = "";
            String ownerAbbr = "";
            // Owner fields default to empty strings and white, and are only filled in for chunks
            // held by another nation.
            int ownerColor = 0xFFFFFF;

            if (claimOwner == null) {
                status = Preview.Status.UNCLAIMED;
            } else if (ClaimOwnership.isOurs(self, claimOwner)) {
                status = Preview.Status.OWNED_BY_US;
            } else {
                status = Preview.Status.OWNED_BY_OTHER;
                // A claim owner that maps to no known nation is shown as Unknown, with an empty
                // abbreviation and white.
                Nation other = ClaimOwnership.nationFromClaimOwner(data, claimOwner);
                if (other != null) {
                    ownerName = other.name;
                    ownerAbbr = (other.abbreviation == null) ? "" : other.abbreviation;
                    ownerColor = other.color;
                } else {
                    ownerName = "Unknown";
                }
            }

            boolean outpostCenter = OutpostClaimHelper.isOutpostCenter(self.id, dim, outposts, chunkX, chunkZ);
            boolean nearAnchor = OutpostClaimHelper.ownsNearbyNonOutpostChunk5x5(server, self.id, self.leader, dim, outposts, chunkX, chunkZ);
                boolean withinOutpost3x3 = OutpostClaimHelper.isWithinAnyOutpost3x3(self.id, dim, outposts, chunkX, chunkZ);
                // A regular claim needs an unclaimed chunk that is either within the 5x5 of
                // non-outpost owned land or inside some outpost's 3x3.
                boolean eligibleRegular = (status == Preview.Status.UNCLAIMED) && (nearAnchor || withinOutpost3x3);
            // Because this requires eligibleRegular to be false, create and regular are never both
            // true: an unclaimed chunk away from all owned land is offered only as a new outpost.
            boolean eligibleOutpostCreate = (status == Preview.Status.UNCLAIMED) && !eligibleRegular;

            // When the config value is off, the full-3x3 ownership check is skipped entirely.
            boolean eligibleOutpostConvert = (status == Preview.Status.OWNED_BY_US)
                    && !outpostCenter
                    && (!NairConfig.OUTPOST_CONVERT_REQUIRES_FULL_3X3.get() || OutpostClaimHelper.ownsFull3x3(server, self.id, self.leader, dim, chunkX, chunkZ));

            // Cost is computed for every status, even chunks owned by others, and its discount and
            // increase details go straight into the preview.
            ClaimCost cost = ClaimCostCalculator.calculate(server, self, dim, chunkX, chunkZ);

            int regCost = cost.cost();
            // Creating an outpost costs the regular cost capped at 50: a regular cost of 80 gives
            // 50, while a cost of 30 stays 30.
            int outpostCreateCost = Math.min(50, regCost);
            int outpostConvertCost = OutpostRules.OUTPOST_CONVERT_COST;

            // The branches are checked in order, so another nation's claim wins over everything
            // else. An owned chunk that cannot convert falls through to a message saying whether
            // it is already an outpost center.
            String hint;
            if (status == Preview.Status.OWNED_BY_OTHER) {
                hint = "Chunk is claimed by another nation.";
            } else if (eligibleRegular) {
                hint = withinOutpost3x3 ? "Eligible: within 3x3 of an outpost." : "Eligible: within 5x5 of owned land.";
            } else if (eligibleOutpostCreate) {
                hint = "No nearby owned land; you can create an outpost here.";
            } else if (eligibleOutpostConvert) {
                hint = NairConfig.OUTPOST_CONVERT_REQUIRES_FULL_3X3.get() ? "Eligible: convert to outpost (requires full 3x3 owned)." : "Eligible: convert to outpost.";
            } else {
                if (status == Preview.Status.OWNED_BY_US) {
                    hint = outpostCenter ? "This is an outpost center chunk." : "This chunk is already claimed by your nation.";
                } else {
                    hint = "Not eligible.";
                }
            }

            // Argument order must match the Preview record's components; the dimension is sent as
            // its resource location string.
            Preview preview = new Preview(
                    dim.m_135782_().toString(),
                    chunkX,
                    chunkZ,
                    status,
                    ownerName,
                    ownerAbbr,
                    ownerColor,
                    outpostCenter,
                    eligibleRegular,
                    eligibleOutpostCreate,
                    eligibleOutpostConvert,
                    regCost,
                    cost.discountApplied(),
                    cost.increaseApplied(),
                    cost.ownedInDiscountArea(),
                    cost.otherInIncreaseArea(),
                    outpostCreateCost,
                    outpostConvertCost,
                    hint
            );

            NairNet.sendTo(sp, new S2CClaimPreviewPacket(preview));
        });
        ctx.get().setPacketHandled(true);
    }
}
