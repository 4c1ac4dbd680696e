package org.fenlazo.claim;

import java.util.UUID;

import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;

/**
 * Centralized "claim truth" helper.
 *
 * Claims are owner-UUID based; an owner counts as a nation's when it is
 * the nation id or the nation leader's UUID.
 *
 * Keep the "what counts as ours?" rules here.
 */
public final class ClaimOwnership {
    private ClaimOwnership() {}

    public static boolean isOurs(Nation n, UUID claimOwner) {
        if (n == null || claimOwner == null) return false;
        return claimOwner.equals(n.id) || (n.leader != null && claimOwner.equals(n.leader));
    }

    /**
     * Tries the nation id first, then the leader UUID, the same two owner forms isOurs accepts;
     * returns null when neither matches.
     */
    public static Nation nationFromClaimOwner(NairSavedData data, UUID claimOwner) {
        if (data == null || claimOwner == null) return null;
        Nation n = data.getNation(claimOwner);
        if (n != null) return n;
        return data.getNationByLeader(claimOwner);
    }
}
