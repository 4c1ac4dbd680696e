package org.fenlazo.client.xaero;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

/**
 * Klient: przechowuje ostatnie dane o "koszcie claima" dla chunków.
 */
public final class HoverChunkInfoState {

    private HoverChunkInfoState() {}

    /**
     * put keys by chunkKey while get computes the key from cx and cz, so chunkKey must equal
     * ChunkPos.m_45589_(cx, cz) for lookups to find the entry.
     */
    public record Info(
            long chunkKey,
            int cx,
            int cz,
            boolean canClaimRegular,
            int regularCost,
            boolean discountApplied,
            boolean increaseApplied,
            int ownedInDiscountArea,
            int otherInIncreaseArea,
            boolean outpostSuggested,
            int outpostCost,
            String reason,
            long receivedAtMs
    ) {}

    /**
     * Entries are only removed by clear(); receivedAtMs is not checked here (XaeroClaimOverlay
     * ignores entries older than 5 s), and dimension is not part of the key.
     */
    private static final Map<Long, Info> CACHE = new HashMap<>();

    public static void put(Info info) {
        // A null info is ignored rather than stored.
        if (info == null) return;
        CACHE.put(info.chunkKey(), info);
    }

    public static Info get(int cx, int cz) {
        return CACHE.get(ChunkPos.m_45589_(cx, cz));
    }

    public static void clear() {
        CACHE.clear();
    }
}
