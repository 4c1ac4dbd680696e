/*
 * Sends the nation's outposts to the client. Each entry holds a name, a dimension, chunk
 * coordinates, an exact position, capital and whitelist flags, and the role ids allowed in. encode
 * and decode share one fixed field order, and handle converts the entries to OutpostUiState
 * entries and stores them with OutpostUiState.set on the client's work queue.
 */
package org.fenlazo.net;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.client.ui.OutpostUiState;

public record S2COutpostsPacket(List<OutpostEntry> outposts) {
    public static record OutpostEntry(String name, String dim, int chunkX, int chunkZ, double x, double y, double z, boolean isCapital, boolean whitelistEnabled, List<String> allowedRoleIds) {
    }

    public static void encode(S2COutpostsPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.outposts.size());
        for (OutpostEntry e : p.outposts) {
            buf.m_130072_(e.name, 64);
            buf.m_130072_(e.dim, 128);
            // Chunk coordinates use the same write and read pair (m_130130_ / m_130242_) as the
            // list counts.
            buf.m_130130_(e.chunkX);
            buf.m_130130_(e.chunkZ);
            buf.writeDouble(e.x);
            buf.writeDouble(e.y);
            buf.writeDouble(e.z);
            buf.writeBoolean(e.isCapital);
            buf.writeBoolean(e.whitelistEnabled);
            // A null allowedRoleIds is written as a count of zero with no ids. Because decode
            // always builds a fresh list, a null on the server arrives as an empty list.
            buf.m_130130_(e.allowedRoleIds == null ? 0 : e.allowedRoleIds.size());
            if (e.allowedRoleIds != null) {
                for (String rid : e.allowedRoleIds) {
                    buf.m_130072_(rid, 32);
                }
            }
        }
    }

    public static S2COutpostsPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<OutpostEntry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String name = buf.m_130136_(64);
            String dim = buf.m_130136_(128);
            int cx = buf.m_130242_();
            int cz = buf.m_130242_();
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            boolean cap = buf.readBoolean();
            boolean wl = buf.readBoolean();
            int rs = buf.m_130242_();
            List<String> roles = new ArrayList<>(rs);
            // Reads as many role ids as the count just read, with the same argument 32 used when
            // writing.
            for (int r = 0; r < rs; r++) {
                roles.add(buf.m_130136_(32));
            }
            list.add(new OutpostEntry(name, dim, cx, cz, x, y, z, cap, wl, roles));
        }
        return new S2COutpostsPacket(list);
    }

    public static void handle(S2COutpostsPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            List<OutpostUiState.OutpostEntry> out = new ArrayList<>(p.outposts.size());
            for (OutpostEntry e : p.outposts) {
                out.add(new OutpostUiState.OutpostEntry(e.name, e.dim, e.chunkX, e.chunkZ, e.x, e.y, e.z, e.isCapital,
                        e.whitelistEnabled,
                        e.allowedRoleIds == null ? java.util.List.of() : java.util.List.copyOf(e.allowedRoleIds)
                ));
            }
            OutpostUiState.set(out);
        });
        ctx.get().setPacketHandled(true);
    }
}
