/*
 * Keeps outposts in memory in a two-level map from nation id to the lower-cased outpost name, so
 * lookups, adds and removals all ignore case. getOutposts returns the inner map's live values
 * view, or an empty one for an unknown nation.
 */
package org.fenlazo.outpost;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory view of outposts, keyed by nation and lower-cased outpost name.
 */
public class OutpostManager {

    private final Map<UUID, Map<String, Outpost>> outpostsByNation = new HashMap<>();

    public Collection<Outpost> getOutposts(UUID nationId) {
        return outpostsByNation.getOrDefault(nationId, Map.of()).values();
    }

    public Outpost getOutpost(UUID nationId, String name) {
        return outpostsByNation.getOrDefault(nationId, Map.of()).get(name.toLowerCase());
    }

    /**
     * An outpost whose name matches an existing one, in any case, replaces it.
     */
    public void addOutpost(Outpost outpost) {
        outpostsByNation
                .computeIfAbsent(outpost.nationId, k -> new HashMap<>())
                .put(outpost.name.toLowerCase(), outpost);
    }

    public boolean removeOutpost(UUID nationId, String name) {
        Map<String, Outpost> map = outpostsByNation.get(nationId);
        if (map == null) return false;
        return map.remove(name.toLowerCase()) != null;
    }
}
