/*
 * Applies a client's edit to a ship claim and answers with a fresh state snapshot. The sender is
 * authorized as the claim's captain or as a same-nation member with SHIP_PERMS_MANAGE. The handler
 * then branches on action: "group" sets one permission on an access group's profile, and "assign"
 * gives a role defined on the claim to a player standing on the same ship. After a successful
 * change it calls m_77762_ on the claim store and then sends the snapshot; a failed check ends the
 * handler with no reply. snapshot also builds the reply for C2SRequestShipStatePacket.
 */
package org.fenlazo.ship.net;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.data.NairSavedData;
import org.fenlazo.net.NairNet;
import org.fenlazo.perm.NairPerm;
import org.fenlazo.ship.ShipAccessGroup;
import org.fenlazo.ship.ShipClaim;
import org.fenlazo.ship.ShipClaimSavedData;
import org.fenlazo.vs.VsCompat;

public final class C2SShipPermActionPacket {

    public final long shipId;

    // "group" | "assign"
    public final String action;

    // group name OR roleId
    public final String target;

    // permission id for "group"
    public final String permId;

    public final boolean value;

    // Optional passenger UUID for "assign" (null for group)
    public final UUID who;

    public C2SShipPermActionPacket(long shipId, String action, String target, String permId, boolean value) {
        this(shipId, action, target, permId, value, null);
    }

    /**
     * Null strings become empty, so encode never has to write a null string. who stays null and
     * goes on the wire as an absent flag.
     */
    public C2SShipPermActionPacket(long shipId, String action, String target, String permId, boolean value, UUID who) {
        this.shipId = shipId;
        this.action = action == null ? "" : action;
        this.target = target == null ? "" : target;
        this.permId = permId == null ? "" : permId;
        this.value = value;
        this.who = who;
    }

    /**
     * The wire layout is: long id, action (limit 32), target and permId (limit 64 each), value, a
     * presence flag, then the UUID only when the flag is true. decode must read the same fields in
     * the same order with the same limits.
     */
    public static void encode(C2SShipPermActionPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.shipId);
        buf.m_130072_(msg.action, 32);
        buf.m_130072_(msg.target, 64);
        buf.m_130072_(msg.permId, 64);
        buf.writeBoolean(msg.value);

        // optional uuid
        buf.writeBoolean(msg.who != null);
        if (msg.who != null) {
            buf.m_130077_(msg.who);
        }
    }

    public static C2SShipPermActionPacket decode(FriendlyByteBuf buf) {
        long shipId = buf.readLong();
        String action = buf.m_130136_(32);
        String target = buf.m_130136_(64);
        String permId = buf.m_130136_(64);
        boolean value = buf.readBoolean();

        UUID who = null;
        // The flag written by encode decides whether a UUID follows, so a "group" edit carries no
        // UUID at all.
        if (buf.readBoolean()) {
            who = buf.m_130259_();
        }

        return new C2SShipPermActionPacket(shipId, action, target, permId, value, who);
    }

    public static void handle(C2SShipPermActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        ServerPlayer sender = c.getSender();
        if (sender == null) return;

        c.enqueueWork(() -> {
            MinecraftServer server = sender.f_8924_;
            if (server == null) return;

            NairSavedData data = NairSavedData.get(server.m_129783_());
            ShipClaimSavedData ships = ShipClaimSavedData.get(server);
            ShipClaim claim = ships.getClaim(msg.shipId);
            if (claim == null) return;

            // authorize: captain OR same nation with SHIP_PERMS_MANAGE
            boolean captain = (claim.captainId != null && claim.captainId.equals(sender.m_20148_()));
            // The nation lookup runs even for the captain, but its result is only checked in the
            // non-captain branch.
            UUID nid = data.getNationIdOf(sender.m_20148_());
            if (!captain) {
                if (nid == null || claim.nationId == null || !nid.equals(claim.nationId)) return;
                if (!data.hasPerm(sender, NairPerm.SHIP_PERMS_MANAGE)) return;
            }

            // Action names match case-insensitively, so "GROUP" also takes this branch. An
            // unrecognized action passes authorization but changes nothing and sends no reply.
            if ("group".equalsIgnoreCase(msg.action)) {
                ShipAccessGroup g = ShipAccessGroup.fromString(msg.target);
                NairPerm perm = NairPerm.fromId(msg.permId);
                // If fromId yields null, nothing is changed and no reply is sent, so the client
                // keeps its old view.
                if (perm == null) return;

                claim.profileForGroup(g).set(perm, msg.value);
                ships.m_77762_();

                // respond with fresh snapshot to this player
                NairNet.sendTo(sender, snapshot(msg.shipId, true, claim));

            } else if ("assign".equalsIgnoreCase(msg.action)) {
                if (msg.who == null) return;

                // target is roleId
                String roleId = msg.target;
                // The role id must be non-empty. Here it can only be empty, never null, because
                // the constructor replaces a null target with "".
                if (roleId == null || roleId.isEmpty()) return;

                // must be on ship (online player or fake player) and role must exist on this claim
                boolean onShip = false;

                // Online players
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    // Scans the whole online player list for the matching UUID and asks VsCompat
                    // which ship, if any, is at that player's position. A sender whose target is
                    // offline or not in a ServerLevel leaves onShip false.
                    if (!p.m_20148_().equals(msg.who)) continue;
                    if (!(p.m_9236_() instanceof ServerLevel sl)) continue;

                    Long sid = VsCompat.tryGetShipId(sl, p.m_20183_());
                    // sid is a boxed Long, and the null check guards the unboxing that happens in
                    // the comparison with the primitive shipId.
                    if (sid != null && sid == msg.shipId) {
                        onShip = true;
                    }
                }

                // Fake players
                if (!onShip) {
                    // This second pass runs only when the first found nothing, and considers only
                    // FakePlayer entries of the same list with the matching UUID.
                    for (ServerPlayer p : server.m_6846_().m_11314_()) {
                        if (!(p instanceof FakePlayer)) continue;
                        if (!p.m_20148_().equals(msg.who)) continue;
                        if (!(p.m_9236_() instanceof ServerLevel sl)) continue;

                        Long sid = VsCompat.tryGetShipId(sl, p.m_20183_());
                        if (sid != null && sid == msg.shipId) {
                            onShip = true;
                        }
                    }
                }


                if (!onShip) return;
                // Both conditions must hold before any map is changed: the target stands on this
                // ship, and the role id is a key of claim.roles.
                if (!claim.roles.containsKey(roleId)) return;

                claim.assignedRoles.put(msg.who, roleId);
                ships.m_77762_();

                NairNet.sendTo(sender, snapshot(msg.shipId, true, claim));
            }
        });

        c.setPacketHandled(true);
    }

    /**
     * The reply of both ship packets: one entry per access group, telling whether ShipPerms lets
     * that group break (a profile that doesn't set CLAIM_BREAK denies it).
     */
    static S2CShipStatePacket snapshot(long shipId, boolean canManage, ShipClaim claim) {
        // An EnumMap is filled for every ShipAccessGroup value, so S2CShipStatePacket.encode finds
        // an entry for each group. canManage is passed through unchanged.
        Map<ShipAccessGroup, Boolean> groupBreak = new EnumMap<>(ShipAccessGroup.class);
        for (ShipAccessGroup g : ShipAccessGroup.values()) {
            groupBreak.put(g, claim.profileForGroup(g).has(NairPerm.CLAIM_BREAK) && claim.profileForGroup(g).allows(NairPerm.CLAIM_BREAK));
        }
        return new S2CShipStatePacket(shipId, canManage, groupBreak);
    }
}
