/*
 * Holds one nation's outpost: a fixed name, nation, dimension and chunk, plus a changeable
 * teleport point, capital flag and role whitelist. The constructor and setAllowedRoleIds copy
 * roles into a private set that callers read only through an unmodifiable view, and roleAllowed
 * checks roles against it.
 */
package org.fenlazo.outpost;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Outpost point.
 *
 * Supported:
 * - teleport pos (feet pos) + yaw/pitch
 * - teleport role whitelist (role IDs)
 * - "isCapital" flag
 */
public final class Outpost {
    public final String name;
    public final UUID nationId;
    public final ResourceKey<Level> dimension;

    // Outpost chunk
    public final int chunkX;
    public final int chunkZ;

    // Teleport position (feet position).
    public double tpX;
    public double tpY;
    public double tpZ;
    public float tpYaw;
    public float tpPitch;

    // Whitelist config
    public boolean whitelistEnabled;

    // Capital flag
    public boolean isCapital;
    private final Set<String> allowedRoleIds = new HashSet<>();

    public Outpost(
            String name,
            UUID nationId,
            ResourceKey<Level> dim,
            int chunkX,
            int chunkZ,
            double tpX,
            double tpY,
            double tpZ,
            float tpYaw,
            float tpPitch,
            boolean isCapital,
            boolean whitelistEnabled,
            Set<String> allowedRoleIds
    ) {
        this.name = name;
        this.nationId = nationId;
        this.dimension = dim;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.tpX = tpX;
        this.tpY = tpY;
        this.tpZ = tpZ;
        this.tpYaw = tpYaw;
        this.tpPitch = tpPitch;
        this.isCapital = isCapital;
        this.whitelistEnabled = whitelistEnabled;
        // A null role set leaves the whitelist empty, so once whitelisting is on every role is
        // refused.
        if (allowedRoleIds != null) this.allowedRoleIds.addAll(allowedRoleIds);
    }

    public Set<String> allowedRoleIdsView() {
        // The view is read-only but reflects later changes made through setAllowedRoleIds.
        return Collections.unmodifiableSet(allowedRoleIds);
    }

    public void setAllowedRoleIds(Set<String> roleIds) {
        // Replaces rather than merges, so a null argument empties the whitelist.
        allowedRoleIds.clear();
        if (roleIds != null) allowedRoleIds.addAll(roleIds);
    }

    /**
     * If whitelist is enabled, player's active role must be in allowedRoleIds.
     */
    public boolean roleAllowed(String roleId) {
        // With the whitelist off any role passes, even null; with it on, a null role is refused
        // before the lookup.
        if (!whitelistEnabled) return true;
        if (roleId == null) return false;
        return allowedRoleIds.contains(roleId);
    }
}
