/*
 * Describes a named, ranked, colored role that carries a PermissionProfile, with NBT save and
 * load. toTag writes the display name under both "name" and "displayName". fromTag reads "name"
 * when present and otherwise "displayName", then copies that value into name so both fields match
 * after a load. A missing color or rank falls back to white or 0.
 */
package org.fenlazo.data;

import net.minecraft.nbt.CompoundTag;

import org.fenlazo.perm.PermissionProfile;

public final class Role {
    /** Unique role id, e.g. "leader", "officer". */
    public String id = "";

    /** Display name shown in UI. */
    public String displayName = "";

    /** Mirror of displayName. Keep in sync. */
    public String name = "";

    /** RGB 0xRRGGBB */
    public int color = 0xFFFFFF;

    /** Higher rank = higher authority. */
    public int rank = 0;

    public final PermissionProfile perms = new PermissionProfile();

    public Role(){}

    public Role(String id, String displayName, int color, int rank){
        this.id = id;
        this.displayName = displayName;
        // Both name fields start with the same value.
        this.name = displayName;
        this.color = color;
        this.rank = rank;
    }

    public CompoundTag toTag(){
        CompoundTag t = new CompoundTag();
        // A null id is saved as "". The name field is not written; displayName fills both keys, so
        // a name that differs from displayName is lost on save.
        t.m_128359_("id", id == null ? "" : id);
        String dn = (displayName == null ? "" : displayName);
        t.m_128359_("name", dn);
        t.m_128359_("displayName", dn);
        t.m_128405_("color", color);
        t.m_128405_("rank", rank);
        t.m_128365_("perms", perms.toTag());
        return t;
    }

    public static Role fromTag(CompoundTag t){
        Role r = new Role();
        r.id = t.m_128461_("id");
        // Prefer "name" if present, fall back to "displayName".
        r.displayName = t.m_128441_("name") ? t.m_128461_("name") : t.m_128461_("displayName");
        r.name = r.displayName;
        // An absent color gives 0xFFFFFF, matching the field's default.
        r.color = t.m_128441_("color") ? t.m_128451_("color") : 0xFFFFFF;
        r.rank = t.m_128441_("rank") ? t.m_128451_("rank") : 0;
        // Without a "perms" tag, the profile stays as a new PermissionProfile creates it.
        if (t.m_128441_("perms")) {
            r.perms.readFromTag(t.m_128469_("perms"));
        }
        return r;
    }
}
