/*
 * Persists all ship claims for the server in one saved-data record, keyed by ship id. Claims are
 * created by claimShip and removed by unclaimShip, by onControlBlockRemoved when a control block
 * is broken, or by prune when the owning nation or captain no longer checks out; every change
 * flags the record dirty so it is written out. destroyControlBlock ties a removed claim back to
 * the world by breaking its control block, but only when that block is still the ship control
 * block.
 */
package org.fenlazo.ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.fenlazo.NairMod;
import org.fenlazo.content.NairContent;
import org.fenlazo.data.NairSavedData;

public class ShipClaimSavedData extends SavedData {
    /**
     * Keyed by ShipClaim.shipId; load relies on this, so two stored claims with the same id leave
     * only the later one.
     */
    public final Map<Long, ShipClaim> claims = new HashMap<Long, ShipClaim>();

    public static ShipClaimSavedData get(MinecraftServer server) {
        // The record lives under the name "fenlazo_ships", read with load when present and created
        // empty with the no-argument constructor otherwise.
        return server.m_129783_().m_8895_().m_164861_(ShipClaimSavedData::load, ShipClaimSavedData::new, "fenlazo_ships");
    }

    public static ShipClaimSavedData load(CompoundTag tag) {
        ShipClaimSavedData d = new ShipClaimSavedData();
        ListTag list = tag.m_128437_("claims", 10);
        for (int i = 0; i < list.size(); i++) {
            ShipClaim c = ShipClaim.fromTag(list.m_128728_(i));
            if (c == null) continue;
            d.claims.put(c.shipId, c);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (ShipClaim c : claims.values()) {
            if (c == null) continue;
            list.add(c.toTag());
        }
        tag.m_128365_("claims", list);
        return tag;
    }

    public ShipClaim getClaim(long shipId) {
        return claims.get(shipId);
    }

    public boolean isClaimed(long shipId) {
        return claims.containsKey(shipId);
    }

    /**
     * Returns null when any argument is null or the ship already has a claim, so an existing claim
     * is never replaced; otherwise the new claim starts with its defaults.
     */
    public ShipClaim claimShip(MinecraftServer server, long shipId, UUID nationId, UUID captainId, ServerLevel level, BlockPos controlPos) {
        if (server == null || nationId == null || captainId == null || level == null || controlPos == null) return null;
        if (claims.containsKey(shipId)) return null;
        ShipClaim c = new ShipClaim(shipId, nationId, captainId, level.m_46472_(), controlPos);
        claims.put(shipId, c);
        m_77762_();
        return c;
    }

    public void unclaimShip(MinecraftServer server, long shipId, boolean destroyControlBlock) {
        // Removing first means an unknown id returns early without touching the world or the dirty
        // flag.
        ShipClaim c = claims.remove(shipId);
        if (c == null) return;
        if (destroyControlBlock) {
            destroyControlBlock(server, c);
        }
        m_77762_();
    }

    // drops the claim whose control block was at this position
    public void onControlBlockRemoved(MinecraftServer server, ServerLevel level, BlockPos pos) {
        if (server == null || level == null || pos == null) return;
        // Matches on the position value plus the dimension string, so identical coordinates in
        // another dimension do not match.
        long posLong = pos.m_121878_();
        String dim = level.m_46472_().m_135782_().toString();

        Long shipId = null;
        for (Map.Entry<Long, ShipClaim> e : claims.entrySet()) {
            ShipClaim c = e.getValue();
            if (c == null) continue;
            if (c.controlPos == null) continue;
            if (c.controlPos.m_121878_() == posLong && dim.equals(c.controlDim)) {
                shipId = e.getKey();
                // Only the first matching claim is dropped; at most one claim is expected per
                // control block.
                break;
            }
        }

        if (shipId != null) {
            // Passes false because the block at this position is already gone.
            unclaimShip(server, shipId, false); // already removed
        }
    }

    public void prune(MinecraftServer server) {
        if (server == null) return;
        NairSavedData data = NairSavedData.get(server.m_129783_());
        List<Long> toRemove = new ArrayList<Long>();

        // A claim is removed when a field is null, when its nation is gone, or when its captain
        // now belongs to a different nation or to none.
        for (Map.Entry<Long, ShipClaim> e : claims.entrySet()) {
            ShipClaim c = e.getValue();
            if (c == null || c.nationId == null || c.captainId == null) {
                toRemove.add(e.getKey());
                continue;
            }
            if (data.getNation(c.nationId) == null) {
                toRemove.add(e.getKey());
                continue;
            }
            UUID capNation = data.getNationIdOf(c.captainId);
            if (capNation == null || !capNation.equals(c.nationId)) {
                toRemove.add(e.getKey());
            }
        }

        // Removal happens after the scan so the map is not modified while it is being iterated.
        for (Long shipId : toRemove) {
            ShipClaim c = claims.get(shipId);
            if (c != null) destroyControlBlock(server, c);
            claims.remove(shipId);
        }

        // The record is flagged dirty only when at least one claim was removed.
        if (!toRemove.isEmpty()) m_77762_();
    }

    /**
     * Failures are logged rather than thrown, so a bad dimension or block lookup cannot interrupt
     * an unclaim or a prune.
     */
    private void destroyControlBlock(MinecraftServer server, ShipClaim c) {
        try {
            if (server == null || c == null) return;
            ServerLevel lvl = server.m_129880_(c.controlDimKey());
            if (lvl == null) return;
            BlockPos p = c.controlPos;
            if (p == null) return;
            if (!lvl.m_46749_(p)) return;
            // Only the ship control block type is broken, so a different block placed at the same
            // position is left alone.
            if (lvl.m_8055_(p).m_60713_(NairContent.NATION_SHIP_CONTROL.get())) {
                lvl.m_46961_(p, false);
            }
        } catch (Throwable t) {
            NairMod.LOGGER.warn("[NAIR] failed to destroy ship control block", t);
        }
    }
}
