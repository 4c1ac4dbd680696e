/*
 * Holds one claimed ship: its owning nation, captain, control block location, per-group permission
 * profiles, named roles and player role assignments, stored as a compound tag. Both constructors
 * lead to initDefaults, directly or through fromTag, so any claim in use has a profile for every
 * group and the three built-in roles. toTag and fromTag are inverses: group keys are written
 * lowercase and parsed back through ShipAccessGroup.fromString, and the control position travels
 * as a single long.
 */
package org.fenlazo.ship;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.fenlazo.perm.NairPerm;
import org.fenlazo.perm.PermissionProfile;

public final class ShipClaim {
    public long shipId;
    public UUID nationId;
    public UUID captainId;

    // control block location
    public String controlDim = "minecraft:overworld";
    /**
     * Default control position used by the no-argument constructor and kept when the full
     * constructor gets a null position.
     */
    public BlockPos controlPos = BlockPos.f_121853_;

    // group perms
    public final Map<ShipAccessGroup, PermissionProfile> groupPerms = new HashMap<>();

    // roles
    public final Map<String, ShipRole> roles = new HashMap<>();
    /**
     * Maps a player UUID to a key of roles; ShipPerms looks a player up here before falling back
     * to group profiles.
     */
    public final Map<UUID, String> assignedRoles = new HashMap<>();

    /**
     * Leaves every map empty; callers such as fromTag must run initDefaults afterwards.
     */
    public ShipClaim() {}

    public ShipClaim(long shipId, UUID nationId, UUID captainId, ResourceKey<Level> controlDim, BlockPos controlPos) {
        this.shipId = shipId;
        this.nationId = nationId;
        this.captainId = captainId;
        // A null dimension or position keeps the field defaults instead of failing.
        if (controlDim != null) this.controlDim = controlDim.m_135782_().toString();
        if (controlPos != null) this.controlPos = controlPos.m_7949_();
        initDefaults();
    }

    /**
     * Safe to run repeatedly: computeIfAbsent only fills gaps, so groups and roles already
     * present, including loaded ones, are left alone.
     */
    public void initDefaults() {
        for (ShipAccessGroup g : ShipAccessGroup.values()) {
            groupPerms.computeIfAbsent(g, k -> new PermissionProfile());
        }

        PermissionProfile nation = groupPerms.get(ShipAccessGroup.NATION);
        // The six claim permissions are granted to NATION only while its profile is fresh, so a
        // nation profile that has been edited is not reset on reload.
        if (nation.isFresh()) {
            nation.set(NairPerm.CLAIM_BREAK, true);
            nation.set(NairPerm.CLAIM_PLACE, true);
            nation.set(NairPerm.CLAIM_INTERACT, true);
            nation.set(NairPerm.CLAIM_CONTAINER, true);
            nation.set(NairPerm.CLAIM_ENTITY, true);
            nation.set(NairPerm.CLAIM_REDSTONE, true);
        }

        roles.computeIfAbsent("captain", k -> {
            ShipRole r = new ShipRole("captain", "Captain", 100);
            r.perms.set(NairPerm.CLAIM_BREAK, true);
            r.perms.set(NairPerm.CLAIM_PLACE, true);
            r.perms.set(NairPerm.CLAIM_INTERACT, true);
            r.perms.set(NairPerm.CLAIM_CONTAINER, true);
            r.perms.set(NairPerm.CLAIM_ENTITY, true);
            r.perms.set(NairPerm.CLAIM_REDSTONE, true);
            return r;
        });
        roles.computeIfAbsent("officer", k -> new ShipRole("officer", "Officer", 50));
        roles.computeIfAbsent("crew", k -> new ShipRole("crew", "Crew", 10));

        // Always maps the captain to "captain" and overwrites any other role stored for that UUID,
        // so a loaded claim cannot demote its captain.
        if (captainId != null) {
            assignedRoles.put(captainId, "captain");
        }
    }

    public ShipRole getRoleById(String roleId) {
        if (roleId == null || roleId.isEmpty()) return null;
        return roles.get(roleId);
    }

    /**
     * Never returns null: a missing profile is created and stored, and a null group is treated as
     * EVERYONE.
     */
    public PermissionProfile profileForGroup(ShipAccessGroup g) {
        if (g == null) return groupPerms.computeIfAbsent(ShipAccessGroup.EVERYONE, k -> new PermissionProfile());
        return groupPerms.computeIfAbsent(g, k -> new PermissionProfile());
    }

    public CompoundTag toTag() {
        final CompoundTag t = new CompoundTag();
        t.m_128356_("shipId", shipId);
        t.m_128359_("nationId", nationId == null ? "" : nationId.toString());
        t.m_128359_("captainId", captainId == null ? "" : captainId.toString());
        t.m_128359_("controlDim", controlDim == null ? "minecraft:overworld" : controlDim);
        // A missing position is written as 0L, which fromTag reads back as a real position rather
        // than as absent.
        t.m_128356_("controlPos", controlPos == null ? 0L : controlPos.m_121878_());

        final CompoundTag gtag = new CompoundTag();
        for (Map.Entry<ShipAccessGroup, PermissionProfile> e : groupPerms.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) continue;
            // Keys are lowercased names, for example NATION becomes "nation"; fromString
            // uppercases them again on load.
            gtag.m_128365_(e.getKey().name().toLowerCase(), e.getValue().toTag());
        }
        t.m_128365_("groupPerms", gtag);

        final ListTag rlist = new ListTag();
        for (ShipRole r : roles.values()) {
            if (r == null) continue;
            rlist.add(r.toTag());
        }
        t.m_128365_("roles", rlist);

        final ListTag alist = new ListTag();
        for (Map.Entry<UUID, String> e : assignedRoles.entrySet()) {
            if (e.getKey() == null) continue;
            CompoundTag at = new CompoundTag();
            at.m_128359_("id", e.getKey().toString());
            // A null role is written as an empty string, which fromTag turns into "crew".
            at.m_128359_("role", e.getValue() == null ? "" : e.getValue());
            alist.add(at);
        }
        t.m_128365_("assigned", alist);

        return t;
    }

    public static ShipClaim fromTag(CompoundTag t) {
        ShipClaim c = new ShipClaim();
        // A null tag yields an empty claim without defaults, since initDefaults is skipped on this
        // path.
        if (t == null) return c;

        c.shipId = t.m_128454_("shipId");
        c.nationId = uuidOrNull(t.m_128461_("nationId"));
        c.captainId = uuidOrNull(t.m_128461_("captainId"));
        c.controlDim = t.m_128461_("controlDim");
        c.controlPos = BlockPos.m_122022_(t.m_128454_("controlPos"));

        if (t.m_128425_("groupPerms", 10)) {
            CompoundTag gtag = t.m_128469_("groupPerms");
            for (String k : gtag.m_128431_()) {
                // A key that names no group is stored under EVERYONE, so it can replace the
                // EVERYONE profile depending on key order.
                ShipAccessGroup g = ShipAccessGroup.fromString(k);
                PermissionProfile p = new PermissionProfile();
                if (gtag.m_128425_(k, 10)) {
                    p = PermissionProfile.fromTag(gtag.m_128469_(k));
                }
                c.groupPerms.put(g, p);
            }
        }

        final ListTag rlist = t.m_128437_("roles", 10);
        for (int i = 0; i < rlist.size(); i++) {
            ShipRole r = ShipRole.fromTag(rlist.m_128728_(i));
            // Roles without an id are dropped because the roles map is keyed by id.
            if (r.id == null || r.id.isEmpty()) continue;
            c.roles.put(r.id, r);
        }

        final ListTag alist = t.m_128437_("assigned", 10);
        for (int i = 0; i < alist.size(); i++) {
            CompoundTag at = alist.m_128728_(i);
            UUID id = uuidOrNull(at.m_128461_("id"));
            // Entries whose id is empty or not a valid UUID are skipped rather than failing the
            // whole load.
            if (id == null) continue;
            String role = at.m_128461_("role");
            if (role == null || role.isEmpty()) role = "crew";
            c.assignedRoles.put(id, role);
        }

        // Fills in any groups or built-in roles missing from the tag and re-asserts the captain's
        // role.
        c.initDefaults();
        return c;
    }

    /**
     * Returns null when parsing yields no location, and a fixed fallback level key when anything
     * in the lookup throws.
     */
    public ResourceKey<Level> controlDimKey() {
        try {
            ResourceLocation rl = ResourceLocation.m_135820_(controlDim);
            if (rl == null) return null;
            return ResourceKey.m_135785_(Registries.f_256858_, rl);
        } catch (Throwable ignored) {}
        return Level.f_46428_;
    }

    /**
     * Empty or malformed text gives null; any parsing exception is swallowed.
     */
    private static UUID uuidOrNull(String s) {
        try {
            if (s == null || s.isEmpty()) return null;
            return UUID.fromString(s);
        } catch (Throwable ignored) {}
        return null;
    }
}
