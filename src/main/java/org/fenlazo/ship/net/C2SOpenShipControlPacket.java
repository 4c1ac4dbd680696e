package org.fenlazo.ship.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

import org.fenlazo.data.NairSavedData;
import org.fenlazo.perm.NairPerm;
import org.fenlazo.ship.ShipClaim;
import org.fenlazo.ship.ShipClaimSavedData;
import org.fenlazo.ship.ui.ShipControlMenu;
import org.fenlazo.vs.VsCompat;

/**
 * C2S: try to open Ship Control UI on the ship the player is standing on (via VS tryGetShipId).
 */
public final class C2SOpenShipControlPacket {

    /**
     * Nothing is written because the packet has no fields; the server finds the ship from where
     * the sender is standing.
     */
    public static void encode(C2SOpenShipControlPacket msg, FriendlyByteBuf buf) {}

    public static C2SOpenShipControlPacket decode(FriendlyByteBuf buf) {
        return new C2SOpenShipControlPacket();
    }

    public static void handle(C2SOpenShipControlPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        ServerPlayer sender = c.getSender();
        // With no sender there is no player to open the screen for, so the packet is dropped
        // before any work is queued.
        if (sender == null) return;

        // Runs on the server thread, because saved data and menus are read and opened from here.
        c.enqueueWork(() -> {
            // if VS not loaded, ignore
            if (!ModList.get().isLoaded("valkyrienskies")) return;

            // tryGetShipId takes a ServerLevel, so any other level ends the request.
            if (!(sender.m_9236_() instanceof ServerLevel sl)) return;

            // Player world position
            final BlockPos playerPos = sender.m_20183_();

            // Find the ship the player is standing on
            Long sidBoxed = VsCompat.tryGetShipId(sl, playerPos);
            // Null means this position is on no ship, so there is nothing to open.
            if (sidBoxed == null) return;
            final long sid = sidBoxed.longValue();

            MinecraftServer server = sender.f_8924_;
            if (server == null) return;

            NairSavedData data = NairSavedData.get(server.m_129783_());
            ShipClaimSavedData ships = ShipClaimSavedData.get(server);
            ShipClaim claim = ships.getClaim(sid);

            // Unclaimed ship: nothing to open
            if (claim == null) return;

            // The captain skips both the nation and the permission checks.
            boolean isCaptain = (claim.captainId != null && claim.captainId.equals(sender.m_20148_()));
            UUID senderNation = data.getNationIdOf(sender.m_20148_());

            // Non-captains need the claim's nation and either ship permission, the same rule as
            // canSee in C2SRequestShipStatePacket.
            if (!isCaptain) {
                // must be same nation
                if (senderNation == null || claim.nationId == null || !senderNation.equals(claim.nationId)) return;

                // can view/manage only if SHIP_MANAGE or SHIP_PERMS_MANAGE
                boolean ok = data.hasPerm(sender, NairPerm.SHIP_MANAGE) || data.hasPerm(sender, NairPerm.SHIP_PERMS_MANAGE);
                if (!ok) return;
            }

            // Use claim anchor pos only for extra data; ship id is from VS
            final BlockPos openPos = (claim.controlPos != null) ? claim.controlPos : playerPos;

            NetworkHooks.openScreen(
                    sender,
                    new ShipControlMenu.Provider(sid, openPos),
                    buf -> {
                        // The ship id is written as a long and then the anchor pos; whatever reads
                        // this buffer must read in that order.
                        buf.writeLong(sid);
                        buf.m_130064_(openPos); // extra: anchor pos
                    }
            );
        });

        c.setPacketHandled(true);
    }
}
