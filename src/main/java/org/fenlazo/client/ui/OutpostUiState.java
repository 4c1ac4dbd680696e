/*
 * Holds the client's outpost list in one volatile reference, which set() replaces with a read-only
 * copy. Each entry has a dimension, chunk, position, capital flag and role whitelist.
 */
package org.fenlazo.client.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Klient: lista placówek (outposts).
 */
public final class OutpostUiState {

    /**
     * Only the outer list is copied; allowedRoleIds stays as it was passed.
     */
    public record OutpostEntry(String name, String dim, int chunkX, int chunkZ, double x, double y, double z,
                               boolean isCapital,
                               boolean whitelistEnabled,
                               List<String> allowedRoleIds) {}

    @Nullable
    private static volatile List<OutpostEntry> OUTPOSTS;

    private OutpostUiState() {}

    public static void set(@Nullable List<OutpostEntry> outposts) {
        if (outposts == null) {
            OUTPOSTS = null;
        } else {
            OUTPOSTS = Collections.unmodifiableList(new ArrayList<>(outposts));
        }
    }

    /**
     * Never returns null: an unset or cleared list comes back empty.
     */
    public static List<OutpostEntry> get() {
        List<OutpostEntry> list = OUTPOSTS;
        return list == null ? Collections.emptyList() : list;
    }
}
