/*
 * Holds the client's claim snapshot for one dimension. accept() replaces the whole map from a list
 * of packet entries, and get() looks up one chunk by its coordinates packed into a long key.
 * clear() empties the map only when it is given the dimension that was last accepted.
 */
package org.fenlazo.client.claims;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

import org.fenlazo.net.S2CClaimsDataPacket;

public final class ClientClaimCache {
    private ClientClaimCache() {}

    public static final class Info {
        public final String nationId;
        public final int color;
        public final String abbr;
        public final String name;
        public final boolean outpost;
        public final String outpostName;

        /** 0 SELF, 1 ALLY, 2 ENEMY, 3 NEUTRAL */
        public final byte relation;

        public Info(String nationId, int color, String abbr, String name, boolean outpost, String outpostName, byte relation) {
            this.nationId = nationId;
            this.color = color;
            this.abbr = abbr;
            this.name = name;
            this.outpost = outpost;
            this.outpostName = outpostName;
            this.relation = relation;
        }

        /**
         * Any byte other than 0, 1 or 2, including negative values, gives NEUTRAL.
         */
        public String relationName() {
            return switch (relation) {
                case 0 -> "SELF";
                case 1 -> "ALLY";
                case 2 -> "ENEMY";
                default -> "NEUTRAL";
            };
        }
    }

    private static ResourceLocation currentDim;
    private static final Map<Long, Info> claims = new HashMap<>();

    /**
     * A null or different dimension leaves the map untouched. currentDim is kept after clearing,
     * so getDim() still reports it.
     */
    public static void clear(ResourceLocation dim) {
        if (dim == null) return;
        if (dim.equals(currentDim)) {
            claims.clear();
        }
    }

    /**
     * The dimension is set and the map emptied before the entries are read, so a null list throws
     * with the cache already empty. When two entries share a chunk, only the later one is kept.
     */
    public static void accept(ResourceLocation dim, List<S2CClaimsDataPacket.ClaimEntry> entries) {
        currentDim = dim;
        claims.clear();
        for (var e : entries) {
            long key = ChunkPos.m_45589_(e.cx(), e.cz());
            claims.put(key, new Info(e.nationId(), e.color(), e.abbr(), e.name(), e.outpost(), e.outpostName(), e.relation()));
        }
    }

    /**
     * Returns null for any chunk absent from the last snapshot.
     */
    public static Info get(int cx, int cz) {
        return claims.get(ChunkPos.m_45589_(cx, cz));
    }

    public static ResourceLocation getDim() { return currentDim; }

    /** Zwraca wszystkie znane claimy (z ostatnio przyjętego snapshotu). */
    public static Map<Long, Info> getAll() { return claims; }
}
