/*
 * Persists each nation's outposts as world saved data. get fetches or creates the single instance
 * under DATA_NAME, load rebuilds the per-nation lists from the stored "outposts" list, and m_7176_
 * flattens them back into that list. Lookups by name are case-insensitive linear scans over one
 * nation's list. The mutators change Outpost objects in place and then call m_77762_, the same
 * call markDirty wraps, so changes made outside them need markDirty to be written. load,
 * addOutpost and setCapital each clear the nation's other capitals when setting one, so these
 * paths leave a nation at most one capital.
 */
package org.fenlazo.outpost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class OutpostSavedData extends SavedData {

    /**
     * Storage key that get uses for both loading and creating; data saved under one name is not
     * found under another.
     */
    private static final String DATA_NAME = "nair_outposts";

    // nationId -> outposts
    private final Map<UUID, List<Outpost>> outposts = new HashMap<>();

    /**
     * Gives the storage load for existing data and the private constructor for a fresh, empty
     * instance.
     */
    public static OutpostSavedData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(
                OutpostSavedData::load,
                OutpostSavedData::new,
                DATA_NAME
        );
    }

    /**
     * Public so that code which edits an Outpost's fields directly, for example one taken from
     * getOutposts, can flag the data for saving.
     */
    public void markDirty() {
        this.m_77762_();
    }

    private OutpostSavedData() {}

    /* ==================== SAVE / LOAD ==================== */

    public static OutpostSavedData load(CompoundTag tag) {
        OutpostSavedData d = new OutpostSavedData();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("outposts", 10);

        // Repair anything in existing save where capital was marked true on many.
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);

            String name = e.m_128461_("name");
            UUID nationId = e.m_128342_("nationId");
            ResourceLocation dimId = ResourceLocation.m_135820_(e.m_128461_("dim"));
            // Entries whose dim string does not parse to a location are dropped, with nothing
            // logged.
            if (dimId == null) continue;
            ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_, dimId);

            int cx = e.m_128451_("cx");
            int cz = e.m_128451_("cz");
            double x = e.m_128459_("x");
            double y = e.m_128459_("y");
            double z = e.m_128459_("z");
            float yaw = e.m_128457_("yaw");
            float pitch = e.m_128457_("pitch");

            // Both presence and a true value are required, so a missing key loads as non-capital.
            boolean capital = e.m_128441_("capital") && e.m_128471_("capital");
            boolean whitelist = e.m_128471_("whitelist");

            Set<String> roles = new HashSet<>();
            // 8 = string tag type
            ListTag rl = e.m_128437_("roles", 8);
            for (int r = 0; r < rl.size(); r++) roles.add(rl.m_128778_(r));

            Outpost o = new Outpost(name, nationId, dim, cx, cz, x, y, z, yaw, pitch, capital, whitelist, roles);

            // Ensure invariant: only one capital per nation at runtime (in case old data is messy)
            List<Outpost> l = d.outposts.computeIfAbsent(nationId, k -> new ArrayList<>());
            // Later capitals win: if saved entries A and then B are both capital, reading B clears
            // A and leaves only B.
            if (o.isCapital) {
                for (Outpost ex : l) if (ex != null) ex.isCapital = false;
            }
            l.add(o);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // All nations go into one flat list; each entry carries its nationId so that load can
        // regroup them.
        for (Map.Entry<UUID, List<Outpost>> entry : outposts.entrySet()) {
            for (Outpost o : entry.getValue()) {
                CompoundTag e = new CompoundTag();
                e.m_128359_("name", o.name);
                e.m_128362_("nationId", o.nationId);
                // Written as the location string that load parses back with ResourceLocation.
                e.m_128359_("dim", o.dimension.m_135782_().toString());
                e.m_128405_("cx", o.chunkX);
                e.m_128405_("cz", o.chunkZ);
                e.m_128347_("x", o.tpX);
                e.m_128347_("y", o.tpY);
                e.m_128347_("z", o.tpZ);
                e.m_128350_("yaw", o.tpYaw);
                e.m_128350_("pitch", o.tpPitch);
                e.m_128379_("capital", o.isCapital);
                e.m_128379_("whitelist", o.whitelistEnabled);

                ListTag roles = new ListTag();
                for (String rid : o.allowedRoleIdsView()) roles.add(StringTag.m_129297_(rid));
                e.m_128365_("roles", roles);

                list.add(e);
            }
        }
        tag.m_128365_("outposts", list);
        return tag;
    }

    /* ==================== ACCESS ==================== */

    public List<Outpost> getOutposts(UUID nationId) {
        // Returns the stored list itself, so changes a caller makes bypass the dirty flag. For an
        // unknown nation it is the shared immutable empty list, which rejects adds.
        return outposts.getOrDefault(nationId, Collections.emptyList());
    }

    public Outpost getOutpost(UUID nationId, String name) {
        if (nationId == null || name == null) return null;

        for (Outpost o : getOutposts(nationId)) {
            // The first case-insensitive match wins. addOutpost does not reject duplicate names,
            // so later duplicates are unreachable here.
            if (o.name.equalsIgnoreCase(name)) return o;
        }
        return null;
    }

    public boolean addOutpost(Outpost outpost) {
        if (outpost == null) return false;
        // There is no name uniqueness check: adding "Base" when "base" exists keeps both entries.
        List<Outpost> list = outposts.computeIfAbsent(outpost.nationId, k -> new ArrayList<>());

        // If this one is capital, clear others.
        if (outpost.isCapital) {
            for (Outpost o : list) if (o != null) o.isCapital = false;
        }

        list.add(outpost);
        m_77762_();
        return true;
    }

    public boolean removeOutpost(UUID nationId, String name) {
        List<Outpost> list = outposts.get(nationId);
        if (list == null) return false;

        // Removes every non-capital whose name matches in any case. A capital never goes, so
        // naming only the capital returns false, as does a null name.
        boolean removed = list.removeIf(o ->
                o.name.equalsIgnoreCase(name) && !o.isCapital
        );

        if (removed) m_77762_();
        return removed;
    }

    public boolean setOutpostTp(UUID nationId, String name, double x, double y, double z, float yaw, float pitch) {
        Outpost o = getOutpost(nationId, name);
        if (o == null) return false;

        // Changes the first name match in place; other outposts sharing its name keep their old
        // point.
        o.tpX = x;
        o.tpY = y;
        o.tpZ = z;
        o.tpYaw = yaw;
        o.tpPitch = pitch;

        m_77762_();
        return true;
    }

    public boolean setOutpostPerms(UUID nationId, String name, boolean whitelistEnabled, Set<String> allowedRoleIds) {
        Outpost o = getOutpost(nationId, name);
        if (o == null) return false;

        o.whitelistEnabled = whitelistEnabled;
        o.setAllowedRoleIds(allowedRoleIds);

        m_77762_();
        return true;
    }

    /** Returns the nation's capital outpost if it exists, else null. */
    public Outpost getCapital(UUID nationId) {
        if (nationId == null) return null;
        for (Outpost o : getOutposts(nationId)) {
            if (o != null && o.isCapital) return o;
        }
        return null;
    }

    /** Sets exactly one capital for a nation; returns whether any capital flag changed. */
    public boolean setCapital(UUID nationId, String outpostName) {
        if (nationId == null || outpostName == null) return false;

        Outpost target = getOutpost(nationId, outpostName);
        if (target == null) return false;

        boolean changed = false;
        for (Outpost o : getOutposts(nationId)) {
            if (o == null) continue;
            // Compares by identity rather than by name, so an outpost with a duplicate name is
            // cleared too.
            boolean next = (o == target); // compare by identity
            if (o.isCapital != next) {
                o.isCapital = next;
                changed = true;
            }
        }

        // Example: with A capital and B not, setCapital(B) flips both and marks dirty; repeating
        // the call changes nothing and returns false without marking.
        if (changed) m_77762_();
        return changed;
    }

    /** Returns this nation's outpost at the given chunk, or null. */
    public Outpost findOutpostAt(UUID nationId, ResourceKey<Level> dim, int chunkX, int chunkZ) {
        if (nationId == null || dim == null) return null;
        for (Outpost o : getOutposts(nationId)) {
            // Needs the same dimension key and exact chunk coordinates; the first such outpost in
            // list order is returned.
            if (o.dimension.equals(dim) && o.chunkX == chunkX && o.chunkZ == chunkZ) return o;
        }
        return null;
    }
}
