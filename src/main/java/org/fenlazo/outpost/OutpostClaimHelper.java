package org.fenlazo.outpost;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.fenlazo.opac.OpacBridge;

/**
 * Helpers for outpost claim constraints.
 *
 * Geometry reminders:
 * - Outpost area is 3x3 centered on the outpost chunk.
 * - Regular anchor requirement is a 5x5 centered on the chunk being claimed.
 */
public final class OutpostClaimHelper {
    private OutpostClaimHelper() {}

    /**
     * Example: size 5 gives half 2, offsets -2..2. Size 4 gives 1, covering only 3 chunks. Sizes
     * of 1 or less give 0.
     */
    private static int halfFromSize(int size) { return Math.max(0, (size - 1) / 2); }

    /** True if any chunk in 5x5 centered at (chunkX, chunkZ) is owned by the nation or its owner AND is not the center chunk of any outpost. */
    public static boolean ownsNearbyNonOutpostChunk5x5(
            MinecraftServer server,
            UUID nationId,
            UUID nationOwnerId,
            ResourceKey<Level> dim,
            OutpostSavedData outposts,
            int chunkX,
            int chunkZ
    ) {
        // Up to 25 owner lookups, returning at the first qualifying chunk. Outpost centers are
        // skipped, but the ring chunks around them still count as anchors.
        int size = 5;
        int half = halfFromSize(size);
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                int x = chunkX + dx;
                int z = chunkZ + dz;
                UUID owner = OpacBridge.getClaimOwner(server, dim, x, z);
                if (owner == null) continue;
                // A claim held by either the nation UUID or the leader UUID qualifies.
                if (!(nationOwnerId.equals(owner) || nationId.equals(owner))) continue;

                // Exclude chunks that are centers of any outpost (the outpost itself must not serve as an anchor).
                if (isOutpostCenter(nationId, dim, outposts, x, z)) continue;
                return true;
            }
        }
        return false;
    }

    public static boolean isOutpostCenter(UUID nationId, ResourceKey<Level> dim, OutpostSavedData outposts, int chunkX, int chunkZ) {
        // Only this nation's outposts are scanned. Another nation's outpost at the same chunk is
        // not seen.
        if (outposts == null) return false;
        // Scan all outposts of the nation
        for (Outpost o : outposts.getOutposts(nationId)) {
            if (!o.dimension.equals(dim)) continue;
            if (o.chunkX == chunkX && o.chunkZ == chunkZ) return true;
        }
        return false;
    }

    /**
     * True if the chunk lies within the 3x3 around any outpost of the same nation in the same dimension.
     */
    public static boolean isWithinAnyOutpost3x3(UUID nationId, ResourceKey<Level> dim, OutpostSavedData outposts, int chunkX, int chunkZ) {
        if (outposts == null) return false;
        for (Outpost o : outposts.getOutposts(nationId)) {
            if (!o.dimension.equals(dim)) continue;
            // Within one chunk on both axes. Example: an outpost at (10,4) covers x 9..11 and z
            // 3..5.
            if (Math.abs(o.chunkX - chunkX) <= OutpostRules.OUTPOST_EXPANSION_RADIUS && Math.abs(o.chunkZ - chunkZ) <= OutpostRules.OUTPOST_EXPANSION_RADIUS) return true;
        }
        return false;
    }

    /** Returns true if each of the 9 chunks of a 3x3 around (centerX, centerZ) is owned by the nation UUID or the nation owner UUID. */
    public static boolean ownsFull3x3(
            MinecraftServer server,
            UUID nationId,
            UUID nationOwnerId,
            ResourceKey<Level> dim,
            int centerX,
            int centerZ
    ) {
        // Returns false at the first unowned or foreign chunk, so at most 9 lookups.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int x = centerX + dx;
                int z = centerZ + dz;
                UUID owner = OpacBridge.getClaimOwner(server, dim, x, z);
                if (owner == null) return false;
                if (!(nationOwnerId.equals(owner) || nationId.equals(owner))) return false;
            }
        }
        return true;
    }
}
