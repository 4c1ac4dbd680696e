/*
 * Answers a client's request for one ship's state, running on the server thread and replying with
 * an S2CShipStatePacket. An unclaimed ship or a sender who fails canSee gets a reply with
 * youCanManage false and an empty group map. Otherwise the reply is built by
 * C2SShipPermActionPacket.snapshot, with the canManage result passed in. canSee and canManage
 * share the captain and same-nation tests and differ only in the permissions they accept.
 */
package org.fenlazo.ship.net;

import java.util.EnumMap;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.data.NairSavedData;
import org.fenlazo.net.NairNet;
import org.fenlazo.perm.NairPerm;
import org.fenlazo.ship.ShipAccessGroup;
import org.fenlazo.ship.ShipClaim;
import org.fenlazo.ship.ShipClaimSavedData;

public final class C2SRequestShipStatePacket {

    /**
     * Ship id as chosen by the client. encode and decode carry it as a single long, so both sides
     * must keep this one-field layout.
     */
    public final long shipId;

    public C2SRequestShipStatePacket(long shipId) {
        this.shipId = shipId;
    }

    public static void encode(C2SRequestShipStatePacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.shipId);
    }

    public static C2SRequestShipStatePacket decode(FriendlyByteBuf buf) {
        return new C2SRequestShipStatePacket(buf.readLong());
    }

    public static void handle(C2SRequestShipStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        ServerPlayer sender = c.getSender();
        if (sender == null) return;

        // Claim and saved-data reads happen inside enqueueWork, so they run on the server's main
        // thread rather than the network thread.
        c.enqueueWork(() -> {
            MinecraftServer server = sender.f_8924_;
            if (server == null) return;

            NairSavedData data = NairSavedData.get(server.m_129783_());
            ShipClaimSavedData ships = ShipClaimSavedData.get(server);
            ShipClaim claim = ships.getClaim(msg.shipId);
            if (claim == null) {
                // ship unclaimed => nothing to show
                NairNet.sendTo(sender, new S2CShipStatePacket(msg.shipId, false, new EnumMap<>(ShipAccessGroup.class)));
                return;
            }

            // viewer rule
            if (!canSee(sender, data, claim)) {
                // A refused viewer gets the same reply as an unclaimed ship, so the client cannot
                // tell the two cases apart.
                NairNet.sendTo(sender, new S2CShipStatePacket(msg.shipId, false, new EnumMap<>(ShipAccessGroup.class)));
                return;
            }

            boolean canManage = canManage(sender, data, claim);

            NairNet.sendTo(sender, C2SShipPermActionPacket.snapshot(msg.shipId, canManage, claim));
        });

        c.setPacketHandled(true);
    }

    /**
     * Viewing needs one of two things: being the claim's captain, or being in the claim's nation
     * with SHIP_MANAGE or SHIP_PERMS_MANAGE. A player with no nation fails unless captain, and so
     * does anyone when the claim has no nation.
     */
    private static boolean canSee(ServerPlayer sp, NairSavedData data, ShipClaim claim) {
        if (sp == null || data == null || claim == null) return false;

        // captain always
        if (claim.captainId != null && claim.captainId.equals(sp.m_20148_())) return true;

        UUID nid = data.getNationIdOf(sp.m_20148_());
        if (nid == null || claim.nationId == null) return false;
        if (!nid.equals(claim.nationId)) return false;

        return data.hasPerm(sp, NairPerm.SHIP_MANAGE) || data.hasPerm(sp, NairPerm.SHIP_PERMS_MANAGE);
    }

    /**
     * This is stricter than canSee. A nation member passes only with SHIP_PERMS_MANAGE, so a
     * member holding only SHIP_MANAGE can see the state but is told youCanManage false.
     */
    private static boolean canManage(ServerPlayer sp, NairSavedData data, ShipClaim claim) {
        if (sp == null || data == null || claim == null) return false;
        if (claim.captainId != null && claim.captainId.equals(sp.m_20148_())) return true;
        UUID nid = data.getNationIdOf(sp.m_20148_());
        if (nid == null || claim.nationId == null) return false;
        if (!nid.equals(claim.nationId)) return false;
        return data.hasPerm(sp, NairPerm.SHIP_PERMS_MANAGE);
    }
}
