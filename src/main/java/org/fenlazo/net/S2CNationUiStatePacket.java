/*
 * Builds and sends a snapshot of one nation for the client UI. On the server, from collects the
 * nation's members, pending join requests, roles, allies, enemies and incoming alliance requests
 * out of NairSavedData into a NationUiState. encode writes that state as a presence flag, then the
 * fixed nation fields, then six lists, each prefixed by its size. decode rebuilds the state in the
 * same order, and handle installs it through NationUiState.set on the client's work queue. A null
 * state travels as a single false flag.
 */
package org.fenlazo.net;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.client.ui.NationUiState;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;

public record S2CNationUiStatePacket(NationUiState state) {
    public static S2CNationUiStatePacket from(net.minecraft.server.MinecraftServer server, NairSavedData data, Nation n) {
        // A nation with no leader sends the empty string as its leader id.
        String leader = (n.leader == null ? "" : n.leader.toString());
        boolean apps = data.isApplicationsEnabled(n.id);

        java.util.List<NationUiState.Member> members = new java.util.ArrayList<>();
        for (java.util.UUID pid : n.members.keySet()) {
            // The display name comes from a lookup on the server's m_129927_ result. When that
            // lookup finds nothing, the first eight characters of the UUID are used instead, e.g.
            // a UUID beginning "123e4567-e89b" yields "123e4567".
            String name = server.m_129927_().m_11002_(pid).map(p -> p.getName())
                    .orElse(pid.toString().substring(0, 8));
            // A member with no entry in memberRole is sent with an empty role id rather than null.
            String roleId = n.memberRole.get(pid);
            members.add(new NationUiState.Member(pid.toString(), name, roleId == null ? "" : roleId));
        }

        java.util.List<NationUiState.Pending> pending = new java.util.ArrayList<>();
        // Pending join requesters get the same name lookup and eight-character UUID fallback as
        // members.
        for (java.util.UUID pid : data.getPendingJoinRequestsForNation(n.id)) {
            String name = server.m_129927_().m_11002_(pid).map(p -> p.getName())
                    .orElse(pid.toString().substring(0, 8));
            pending.add(new NationUiState.Pending(pid.toString(), name));
        }

// roles, highest rank first
        n.ensureDefaults();
        java.util.List<NationUiState.RoleDef> roles = new java.util.ArrayList<>();
        // Sorted by rank descending, with ties broken by id ascending. For example, roles (x, 10),
        // (b, 5), (a, 5) come out as x, a, b.
        n.roles.values().stream()
                .sorted(java.util.Comparator.comparingInt((org.fenlazo.data.Role r) -> r.rank).reversed().thenComparing(r -> r.id))
                .forEach(r -> roles.add(new NationUiState.RoleDef(r.id,
                        r.displayName == null ? "" : r.displayName,
                        r.color, r.rank, r.perms)));
        // Here and in the enemy and pending-ally loops below, ids that getNation cannot resolve
        // are skipped, so each list can be shorter than the stored relation set.
        java.util.List<NationUiState.NationRef> allies = new java.util.ArrayList<>();
        for (java.util.UUID aid : data.getAlliesNation(n.id)) {
            Nation an = data.getNation(aid);
            if (an == null) continue;
            allies.add(new NationUiState.NationRef(an.id.toString(), an.name, an.abbreviation == null ? "" : an.abbreviation, an.color));
        }
        java.util.List<NationUiState.NationRef> enemies = new java.util.ArrayList<>();
        for (java.util.UUID eid : data.getEnemiesNation(n.id)) {
            Nation en = data.getNation(eid);
            if (en == null) continue;
            enemies.add(new NationUiState.NationRef(en.id.toString(), en.name, en.abbreviation == null ? "" : en.abbreviation, en.color));
        }

        java.util.List<NationUiState.NationRef> pendingAllies = new java.util.ArrayList<>();
        for (java.util.UUID rid : data.getPendingAllyRequesters(n.id)) {
            Nation rn = data.getNation(rid);
            if (rn == null) continue;
            pendingAllies.add(new NationUiState.NationRef(rn.id.toString(), rn.name, rn.abbreviation == null ? "" : rn.abbreviation, rn.color));
        }

        // The argument order must match the NationUiState constructor; decode builds the state
        // with the same order.
        NationUiState st = new NationUiState(
                n.id.toString(), n.name, n.abbreviation == null ? "" : n.abbreviation, n.color,
                leader,
                members,
                pending,
                allies,
                enemies,
                pendingAllies,
                roles,
                apps,
                data.getNationPoints(n.id)
        );

        return new S2CNationUiStatePacket(st);

    }

    /**
     * A null state writes only the false flag, and decode then stops after reading it.
     */
    public static void encode(S2CNationUiStatePacket p, FriendlyByteBuf buf) {
        if (p.state == null) {
            buf.writeBoolean(false);
            return;
        }
        // applicationsEnabled and points are written right after the leader, not in constructor
        // order, so decode reads them at this position too.
        buf.writeBoolean(true);
        buf.m_130072_(p.state.nationId(), 40);
        buf.m_130072_(p.state.name(), 64);
        buf.m_130072_(p.state.abbr(), 8);
        buf.writeInt(p.state.color());
        buf.m_130072_(p.state.leaderId(), 40);
        buf.writeBoolean(p.state.applicationsEnabled());
        buf.writeLong(p.state.points());

        // Members are sent as three strings: player id, name and role id.
        buf.m_130130_(p.state.members().size());
        for (NationUiState.Member m : p.state.members()) {
            buf.m_130072_(m.playerId(), 40);
            buf.m_130072_(m.playerName(), 32);
            buf.m_130072_(m.roleId(), 32);
        }

        // The list sections follow a fixed order: members, pending, allies, enemies, pending ally
        // requests, then roles. decode reads them in that order.
        buf.m_130130_(p.state.pending().size());
        for (NationUiState.Pending pe : p.state.pending()) {
            buf.m_130072_(pe.playerId(), 40);
            buf.m_130072_(pe.playerName(), 32);
        }
        buf.m_130130_(p.state.allies().size());
        for (NationUiState.NationRef n : p.state.allies()) {
            buf.m_130072_(n.nationId(), 40);
            buf.m_130072_(n.name(), 64);
            buf.m_130072_(n.abbr(), 8);
            buf.writeInt(n.color());
        }
        buf.m_130130_(p.state.enemies().size());
        for (NationUiState.NationRef n : p.state.enemies()) {
            buf.m_130072_(n.nationId(), 40);
            buf.m_130072_(n.name(), 64);
            buf.m_130072_(n.abbr(), 8);
            buf.writeInt(n.color());
        }
        buf.m_130130_(p.state.pendingAllyRequests().size());
        for (NationUiState.NationRef n : p.state.pendingAllyRequests()) {
            buf.m_130072_(n.nationId(), 40);
            buf.m_130072_(n.name(), 64);
            buf.m_130072_(n.abbr(), 8);
            buf.writeInt(n.color());
        }

        // roles
        buf.m_130130_(p.state.roles().size());
        for (NationUiState.RoleDef r : p.state.roles()) {
            buf.m_130072_(r.id(), 32);
            buf.m_130072_(r.displayName(), 64);
            buf.writeInt(r.roleColor());
            buf.m_130130_(r.rank());
            // Each role's permissions travel as the tag produced by toTag; decode turns it back
            // into a profile with PermissionProfile.fromTag.
            buf.m_130079_(r.perms().toTag());
        }
    }

    public static S2CNationUiStatePacket decode(FriendlyByteBuf buf) {
        // A false flag yields a packet whose state is null, which handle passes on unchanged.
        if (!buf.readBoolean()) return new S2CNationUiStatePacket(null);
        String nid = buf.m_130136_(40);
        String name = buf.m_130136_(64);
        String abbr = buf.m_130136_(8);
        int color = buf.readInt();
        String leader = buf.m_130136_(40);
        boolean apps = buf.readBoolean();
        long points = buf.readLong();

        int ms = buf.m_130242_();
        java.util.List<NationUiState.Member> members = new java.util.ArrayList<>(ms);
        for (int i = 0; i < ms; i++) members.add(new NationUiState.Member(buf.m_130136_(40), buf.m_130136_(32), buf.m_130136_(32)));

        int ps = buf.m_130242_();
        java.util.List<NationUiState.Pending> pending = new java.util.ArrayList<>(ps);
        for (int i = 0; i < ps; i++) pending.add(new NationUiState.Pending(buf.m_130136_(40), buf.m_130136_(32)));

        int as = buf.m_130242_();
        java.util.List<NationUiState.NationRef> allies = new java.util.ArrayList<>(as);
        for (int i = 0; i < as; i++) allies.add(new NationUiState.NationRef(buf.m_130136_(40), buf.m_130136_(64), buf.m_130136_(8), buf.readInt()));

        int es = buf.m_130242_();
        java.util.List<NationUiState.NationRef> enemies = new java.util.ArrayList<>(es);
        for (int i = 0; i < es; i++) enemies.add(new NationUiState.NationRef(buf.m_130136_(40), buf.m_130136_(64), buf.m_130136_(8), buf.readInt()));

        int rs = buf.m_130242_();
        java.util.List<NationUiState.NationRef> pendingAllies = new java.util.ArrayList<>(rs);
        for (int i = 0; i < rs; i++) pendingAllies.add(new NationUiState.NationRef(buf.m_130136_(40), buf.m_130136_(64), buf.m_130136_(8), buf.readInt()));

        int roleCount = buf.m_130242_();
        java.util.List<NationUiState.RoleDef> roles = new java.util.ArrayList<>(roleCount);
        for (int i = 0; i < roleCount; i++) {
            String id = buf.m_130136_(32);
            String dn = buf.m_130136_(64);
            int rc = buf.readInt();
            int rank = buf.m_130242_();
            // If the tag read back is null, an empty CompoundTag is given to fromTag, so every
            // decoded role still gets a profile.
            var tag = buf.m_130260_();
            var perms = org.fenlazo.perm.PermissionProfile.fromTag(tag == null ? new net.minecraft.nbt.CompoundTag() : tag);
            roles.add(new NationUiState.RoleDef(id, dn, rc, rank, perms));
        }

        return new S2CNationUiStatePacket(new NationUiState(nid, name, abbr, color, leader, members, pending, allies, enemies, pendingAllies, roles, apps, points));
    }

    public static void handle(S2CNationUiStatePacket p, Supplier<NetworkEvent.Context> ctx) {
        // The state, including a null one, is stored on the client's work queue rather than on the
        // network thread.
        ctx.get().enqueueWork(() -> NationUiState.set(p.state));
        ctx.get().setPacketHandled(true);
    }
}
