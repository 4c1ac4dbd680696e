/*
 * Asks the server for every nation claim inside a rectangle of chunks in one dimension and returns
 * them as an S2CClaimsDataPacket. encode and decode move the dimension id and the four corners in
 * the same order. handle normalizes the corners and refuses areas above 250,000 chunks. It then
 * walks every chunk, keeps only those whose claim owner maps to a nation, and tags each with its
 * outpost name and its relation to the viewer's nation.
 */
package org.fenlazo.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.claim.ClaimOwnership;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.outpost.Outpost;
import org.fenlazo.outpost.OutpostSavedData;

/** Client requests claim info for a rectangular chunk region in a dimension. */
public record C2SRequestClaimsPacket(ResourceLocation dimension, int minCx, int minCz, int maxCx, int maxCz) {

    public static void encode(C2SRequestClaimsPacket p, FriendlyByteBuf buf) {
        buf.m_130085_(p.dimension);
        buf.m_130130_(p.minCx);
        buf.m_130130_(p.minCz);
        buf.m_130130_(p.maxCx);
        buf.m_130130_(p.maxCz);
    }

    public static C2SRequestClaimsPacket decode(FriendlyByteBuf buf) {
        ResourceLocation dim = buf.m_130281_();
        int minCx = buf.m_130242_();
        int minCz = buf.m_130242_();
        int maxCx = buf.m_130242_();
        int maxCz = buf.m_130242_();
        return new C2SRequestClaimsPacket(dim, minCx, minCz, maxCx, maxCz);
    }

    /**
     * Encodes how the owner relates to the viewer: 0 for the same nation, 1 for allied, 2 for
     * enemy, and 3 for anything else, including a viewer with no nation. The same-nation test
     * comes first, so a nation is never reported as its own ally or enemy.
     */
    private static byte relation(NairSavedData data, UUID viewerNationId, UUID ownerNationId) {
        if (viewerNationId != null && ownerNationId != null && viewerNationId.equals(ownerNationId)) return 0;
        if (viewerNationId == null || ownerNationId == null) return 3;
        if (data.isAllied(viewerNationId, ownerNationId)) return 1;
        if (data.isEnemyNation(viewerNationId, ownerNationId)) return 2;
        return 3;
    }

    public static void handle(C2SRequestClaimsPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;

            MinecraftServer server = sp.f_8924_;
            ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_, p.dimension);
            // A dimension the server does not have gets no reply.
            if (server.m_129880_(dimKey) == null) return;

            // Corners may arrive swapped; min and max rebuild the box, so corners (5, 2) and (-3,
            // 9) give x -3..5 and z 2..9.
            int minCx = Math.min(p.minCx, p.maxCx);
            int maxCx = Math.max(p.minCx, p.maxCx);
            int minCz = Math.min(p.minCz, p.maxCz);
            int maxCz = Math.max(p.minCz, p.maxCz);

            // The count is done in long so huge spans cannot overflow int; for example, x -3..5
            // and z 2..9 give 9 * 8 = 72 chunks. Over 250,000 the request is dropped silently.
            long total = ((long) maxCx - minCx + 1) * ((long) maxCz - minCz + 1);
            if (total > 250_000L) return;

            NairSavedData data = NairSavedData.get(server.m_129783_());
            OutpostSavedData outposts = OutpostSavedData.get(server.m_129783_());
            Nation viewerNation = data.getNationOf(sp.m_20148_());
            UUID viewerNationId = (viewerNation == null) ? null : viewerNation.id;

            // Initial capacity is capped at 4096; the int cast cannot overflow because total is at
            // most 250,000 at this point.
            List<S2CClaimsDataPacket.ClaimEntry> entries = new ArrayList<>(Math.min((int)total, 4096));
            for (int cx = minCx; cx <= maxCx; cx++) {
                for (int cz = minCz; cz <= maxCz; cz++) {
                    UUID claimOwner = OpacBridge.getClaimOwner(server, dimKey, cx, cz);
                    // Unclaimed chunks, and claims that map to no nation, are left out of the
                    // reply entirely.
                    if (claimOwner == null) continue;
                    var owner = ClaimOwnership.nationFromClaimOwner(data, claimOwner);
                    if (owner == null) continue;

                    // The outpost lookup is scoped to the owner's nation, so only that nation's
                    // outpost at this chunk marks it.
                    Outpost out = outposts.findOutpostAt(owner.id, dimKey, cx, cz);
                    boolean isOutpost = (out != null);
                    String outpostName = (out == null) ? "" : (out.name == null ? "" : out.name);

                    byte rel = relation(data, viewerNationId, owner.id);

                    entries.add(new S2CClaimsDataPacket.ClaimEntry(
                            cx, cz,
                            owner.id.toString(),
                            owner.color,
                            owner.abbreviation == null ? "" : owner.abbreviation,
                            owner.name == null ? "" : owner.name,
                            isOutpost,
                            outpostName,
                            rel
                    ));
                }
            }

            // The reply echoes the requested dimension id, not the normalized bounds.
            NairNet.sendTo(sp, new S2CClaimsDataPacket(p.dimension, entries));
        });
        ctx.get().setPacketHandled(true);
    }
}
