/*
 * A named ship role with a rank and its own permission profile, stored as a compound tag with id,
 * name, rank and perms.
 */
package org.fenlazo.ship;

import net.minecraft.nbt.CompoundTag;

import org.fenlazo.perm.PermissionProfile;

public final class ShipRole {
    public String id = "";
    public String name = "";
    public int rank = 0;
    public final PermissionProfile perms = new PermissionProfile();

    public ShipRole() {}

    public ShipRole(String id, String name, int rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public CompoundTag toTag() {
        final CompoundTag t = new CompoundTag();
        t.m_128359_("id", id == null ? "" : id);
        t.m_128359_("name", name == null ? "" : name);
        t.m_128405_("rank", rank);
        t.m_128365_("perms", perms.toTag());
        return t;
    }

    /**
     * A null tag returns a role with an empty id, which ShipClaim.fromTag skips; perms are read
     * into the existing profile because the field is final.
     */
    public static ShipRole fromTag(CompoundTag t) {
        ShipRole r = new ShipRole();
        if (t == null) return r;
        r.id = t.m_128461_("id");
        r.name = t.m_128461_("name");
        r.rank = t.m_128451_("rank");
        if (t.m_128425_("perms", 10)) {
            r.perms.readFromTag(t.m_128469_("perms"));
        }
        return r;
    }
}
