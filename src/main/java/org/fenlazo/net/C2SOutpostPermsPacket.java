/*
 * Carries an outpost permission change from client to server: the outpost name, a whitelist flag
 * and a set of role ids. encode and decode must keep the same field order (name, flag, count, then
 * each role id) so the server reads back what the client wrote. handle runs on the server thread
 * and checks that the sender belongs to a nation and is its leader or holds OUTPOST_PERMS_MANAGE.
 * It then writes the change to the outpost store and sends the nation's full outpost list back, so
 * the client view matches the stored state.
 */
package org.fenlazo.net;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.chat.ChatGate;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.outpost.Outpost;
import org.fenlazo.outpost.OutpostSavedData;
import org.fenlazo.perm.NairPerm;

/**
 * Client requests to update an outpost's permission settings.
 *
 * Server response:
 *  - If the sender is not in a nation => ignore
 *  - If not leader and not OUTPOST_PERMS_MANAGE => deny
 *  - Update outpost whitelist + role ids
 *  - Reply with S2COutpostsPacket refresh
 */
public record C2SOutpostPermsPacket(String outpostName, boolean whitelistEnabled, Set<String> allowedRoleIds) {

    public static void encode(C2SOutpostPermsPacket p, FriendlyByteBuf buf) {
        // A null name is written as an empty string, which decode turns back into null; the 64
        // limit here must match the read in decode.
        buf.m_130072_(p.outpostName == null ? "" : p.outpostName, 64);
        buf.writeBoolean(p.whitelistEnabled);
        // A null set is sent as a count of zero with no entries, so the receiver gets an empty set
        // rather than null.
        buf.m_130130_(p.allowedRoleIds == null ? 0 : p.allowedRoleIds.size());
        if (p.allowedRoleIds != null) {
            for (String rid : p.allowedRoleIds) buf.m_130072_(rid, 32);
        }
    }

    public static C2SOutpostPermsPacket decode(FriendlyByteBuf buf) {
        String name = buf.m_130136_(64);
        // An empty name means none was given; handle drops such requests without a reply.
        if (name.isEmpty()) name = null;
        boolean wl = buf.readBoolean();
        int n = buf.m_130242_();
        // A HashSet collapses duplicate role ids sent by the client.
        Set<String> roles = new HashSet<>();
        for (int i = 0; i < n; i++) roles.add(buf.m_130136_(32));
        return new C2SOutpostPermsPacket(name, wl, roles);
    }

    public static void handle(C2SOutpostPermsPacket p, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued onto the main server thread because it reads and writes saved world
        // data. setPacketHandled below marks the packet as consumed right away, before the queued
        // work runs.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;

            // Surrounding spaces are trimmed, so "  Keep " looks up "Keep". A blank name ends the
            // request with no reply.
            String name = (p.outpostName == null) ? "" : p.outpostName.trim();
            if (name.isEmpty()) return;

            MinecraftServer server = sp.f_8924_;
            NairSavedData data = NairSavedData.get(server.m_129783_());
            Nation n = data.getNationOf(sp.m_20148_());
            // A sender with no nation gets no reply, not even a denial.
            if (n == null) return;

            // The nation leader passes without the permission check; anyone else needs
            // OUTPOST_PERMS_MANAGE.
            boolean allowed = sp.m_20148_().equals(n.leader) || data.hasPerm(sp, NairPerm.OUTPOST_PERMS_MANAGE);
            if (!allowed) {
                ChatGate.send(sp, Component.m_237113_("No permission to manage outpost permissions."));
                return;
            }

            OutpostSavedData osd = OutpostSavedData.get(server.m_129783_());
            // A false result is treated as the named outpost not existing for this nation, and the
            // player is told so in chat.
            boolean ok = osd.setOutpostPerms(n.id, name, p.whitelistEnabled, p.allowedRoleIds);
            if (!ok) {
                ChatGate.send(sp, Component.m_237113_("Outpost not found: " + name));
                return;
            }

            // Refresh outposts list back to client
            List<S2COutpostsPacket.OutpostEntry> out = new ArrayList<>();
            // Every outpost of the nation is resent, not just the changed one, and each role id
            // view is copied into a new list for the reply.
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
        ctx.get().setPacketHandled(true);
    }
}
