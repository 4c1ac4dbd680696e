/*
 * Asks for the sender's nation's outposts and replies with an S2COutpostsPacket listing each one's
 * name, dimension, chunk, teleport point, capital flag and whitelist settings. The entries are
 * built the same way as the refresh sent after C2SOutpostPermsPacket changes permissions, so both
 * replies carry the same fields.
 */
package org.fenlazo.net;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.outpost.Outpost;
import org.fenlazo.outpost.OutpostSavedData;

public record C2SRequestOutpostsPacket() {
    public static void encode(C2SRequestOutpostsPacket p, FriendlyByteBuf buf) {}
    public static C2SRequestOutpostsPacket decode(FriendlyByteBuf buf) { return new C2SRequestOutpostsPacket(); }

    public static void handle(C2SRequestOutpostsPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            MinecraftServer server = sp.f_8924_;

            NairSavedData data = NairSavedData.get(server.m_129783_());
            Nation n = data.getNationOf(sp.m_20148_());
            // A sender outside any nation gets an empty list rather than no reply.
            if (n == null) {
                NairNet.sendTo(sp, new S2COutpostsPacket(List.of()));
                return;
            }

            OutpostSavedData osd = OutpostSavedData.get(server.m_129783_());
            List<S2COutpostsPacket.OutpostEntry> out = new ArrayList<>();
            // Dimensions are sent as resource location strings, and each role id view is copied
            // into a new ArrayList for the entry.
            for (Outpost o : osd.getOutposts(n.id)) {
                out.add(new S2COutpostsPacket.OutpostEntry(
                        o.name,
                        o.dimension.m_135782_().toString(),
                        o.chunkX, o.chunkZ,
                        o.tpX, o.tpY, o.tpZ,
                        o.isCapital,
                        o.whitelistEnabled,
                        new ArrayList<>(o.allowedRoleIdsView())
                ));
            }

            NairNet.sendTo(sp, new S2COutpostsPacket(out));
        });
        // The packet is marked handled at once, while the reply is built later in the queued
        // server-thread work.
        ctx.get().setPacketHandled(true);
    }
}
