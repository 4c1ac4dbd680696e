/*
 * Holds one permission profile as two maps: per-category enable flags keyed by dotted category id,
 * and per-permission ALLOW/DENY overrides. allows() combines them: a disabled category on the
 * permission's ancestor chain denies first, then an explicit override decides, and with no opinion
 * the answer is allow. The override setters, and readFromTag, drop DEFAULT and UNSET states, so
 * the override map only ever holds ALLOW or DENY. toTag and readFromTag carry both maps through
 * the "cats" and "ovs" sub-tags, and fromTag builds a new profile from a tag.
 */
package org.fenlazo.perm;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * A profile is a map of tri-state overrides plus per-category enable flags.
 *
 * Default truth = allow (if a perm has no override, it's allowed).
 * The only denials are:
 *   - a category (or one of its ancestors) explicitly toggled off
 *   - a specific node with a DENY override
 */
public final class PermissionProfile {

    /**
     * Explicit category flags. A missing key means enabled, and a false at any ancestor id
     * disables every id beneath it.
     */
    private final Map<String, Boolean> categoryEnabled = new HashMap<>();
    /**
     * setOverride and readFromTag store only ALLOW or DENY here, so an empty map means the profile
     * has no per-permission opinions.
     */
    private final Map<String, TriState> overrides = new HashMap<>();

    /**
     * Any stored category flag makes the profile non-fresh, including the all-true flags written
     * by ensureDefaultCategoriesEnabled.
     */
    public boolean isFresh() {
        return categoryEnabled.isEmpty() && overrides.isEmpty();
    }

    /**
     * TRUE/FALSE convenience:
     *   set(perm, true)  -> ALLOW
     *   set(perm, false) -> DENY (hard block)
     */
    public void set(NairPerm perm, boolean allow) {
        if (perm == null) return;
        setOverride(perm.id, allow ? TriState.ALLOW : TriState.DENY);
    }

    /** Whether this profile holds an explicit opinion (non-DEFAULT) about the perm. */
    public boolean has(NairPerm perm) {
        if (perm == null) return false;
        TriState ts = overrides.get(perm.id);
        return ts != null && !ts.isDefault();
    }

    public void ensureDefaultCategoriesEnabled() {
        for (NairPermCategory category : NairPermCategory.values()) {
            // putIfAbsent keeps flags that are already stored, so a category switched off earlier
            // stays off.
            categoryEnabled.putIfAbsent(category.id, Boolean.TRUE);
        }
    }

    /**
     * Walks from the id up through its dot-separated prefixes. For "claims.blocks.break.natural"
     * it checks that id, then "claims.blocks.break", "claims.blocks" and "claims", and returns
     * false at the first one stored as false.
     */
    public boolean isCategoryEnabled(String categoryId) {
        if (categoryId == null || categoryId.isEmpty()) return true;
        String cur = categoryId;
        while (true) {
            Boolean v = categoryEnabled.get(cur);
            if (v != null && !v) return false; // any DISABLED ancestor/self kills the branch
            int dot = cur.lastIndexOf('.');
            if (dot < 0) {
                Boolean root = categoryEnabled.get(cur);
                // At the root, an id with no stored flag counts as enabled, as do null and empty
                // ids.
                return root == null || root;
            }
            cur = cur.substring(0, dot);
        }
    }

    public void setCategoryEnabled(String categoryId, boolean enabled) {
        if (categoryId == null || categoryId.isEmpty()) return;
        categoryEnabled.put(categoryId, enabled);
    }

    public TriState getOverride(String permId) {
        if (permId == null || permId.isEmpty()) return TriState.DEFAULT;
        TriState found = overrides.get(permId);
        return found == null ? TriState.DEFAULT : found;
    }

    public void setOverride(String permId, TriState state) {
        if (permId == null || permId.isEmpty()) return;
        // Removing the entry instead of storing DEFAULT keeps the invariant that overrides holds
        // only ALLOW or DENY.
        if (state == null || state.isDefault()) {
            overrides.remove(permId);
        } else {
            overrides.put(permId, state);
        }
    }

    /**
     * true only if the branch is enabled AND the effective override for permId is not DENY.
     * (DEFAULT = allow — absence of rights is NOT a denial.)
     */
    public boolean allows(NairPerm perm) {
        if (perm == null) return false;
        // Passes perm.id as both the permission id and the legacy id, so the legacy step in the
        // three-argument overload is skipped.
        return allows(perm.category.id, perm.id, perm.id);
    }

    public boolean allows(String categoryId, String permId) {
        return allows(categoryId, permId, null);
    }

    public boolean allows(String categoryId, String permId, String legacyPermId) {
        // The category check runs first, so a disabled branch denies even a permission with an
        // ALLOW override. A null categoryId skips this check.
        if (categoryId != null && !isCategoryEnabled(categoryId)) return false;
        if (permId != null) {
            TriState override = getOverride(permId);
            if (override == TriState.ALLOW) return true;
            if (override == TriState.DENY) return false;
        }
        // The legacy id is consulted only when no override on permId decided, and only when it
        // differs from permId. With permId "a" and legacy "b", DENY on "b" denies, but ALLOW on
        // "a" wins before "b" is read.
        if (legacyPermId != null && !legacyPermId.isEmpty() && (permId == null || !legacyPermId.equals(permId))) {
            TriState legacyOverride = getOverride(legacyPermId);
            if (legacyOverride == TriState.ALLOW) return true;
            if (legacyOverride == TriState.DENY) return false;
        }
        // With no disabled category and no override on either id, the result is allow.
        return true;
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        CompoundTag cats = new CompoundTag();
        for (Map.Entry<String, Boolean> e : categoryEnabled.entrySet()) {
            // A null flag would be written as false.
            cats.m_128379_(e.getKey(), Boolean.TRUE.equals(e.getValue()));
        }
        tag.m_128365_("cats", cats);

        CompoundTag ovs = new CompoundTag();
        for (Map.Entry<String, TriState> e : overrides.entrySet()) {
            TriState ts = e.getValue();
            if (ts == null || ts.isDefault()) continue; // skip defaults
            ovs.m_128359_(e.getKey(), ts.id);
        }
        tag.m_128365_("ovs", ovs);
        return tag;
    }

    public void readFromTag(CompoundTag tag) {
        // Both maps are cleared before reading, so the tag replaces the profile's state entirely,
        // and a null tag leaves an empty profile.
        categoryEnabled.clear();
        overrides.clear();
        if (tag == null) return;

        if (tag.m_128441_("cats")) {
            CompoundTag cats = tag.m_128469_("cats");
            for (String k : cats.m_128431_()) {
                categoryEnabled.put(k, cats.m_128471_(k));
            }
        }
        if (tag.m_128441_("ovs")) {
            CompoundTag ovs = tag.m_128469_("ovs");
            for (String k : ovs.m_128431_()) {
                String v = ovs.m_128461_(k);
                TriState ts = TriState.fromString(v);
                // Values are parsed with TriState.fromString. Unrecognised text parses to DEFAULT
                // and is dropped rather than stored.
                if (ts != null && !ts.isDefault()) overrides.put(k, ts);
            }
        }
    }

    public static PermissionProfile fromTag(CompoundTag tag) {
        PermissionProfile profile = new PermissionProfile();
        profile.readFromTag(tag);
        return profile;
    }
}
