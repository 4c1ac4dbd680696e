/*
 * Keeps every war of a server level in a map keyed by war id and persists them as one list under
 * "wars" in saved data named nair_wars. get obtains the instance from the level's storage, with
 * load and the constructor as the ways to build it. load rebuilds records through
 * WarRecord.fromTag, and the save override writes each record's toTag. Edits made directly to a
 * record from all() or get(id) need markDirty afterwards so they get saved.
 */
package org.fenlazo.war;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class WarSavedData extends SavedData {

    private final Map<UUID, WarRecord> wars = new HashMap<>();

    public static WarSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(WarSavedData::load, WarSavedData::new, "nair_wars");
    }

    public static WarSavedData load(CompoundTag root) {
        WarSavedData d = new WarSavedData();
        ListTag list = root.m_128437_("wars", 10);
        for (Tag t : list) {
            WarRecord w = WarRecord.fromTag((CompoundTag) t);
            // Records without an id are dropped; when two saved records share an id, the later one
            // wins.
            if (w.id != null) d.wars.put(w.id, w);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        for (WarRecord w : wars.values()) list.add(w.toTag());
        root.m_128365_("wars", list);
        return root;
    }

    public Collection<WarRecord> all() {
        // Returns a live view of the map, so callers work on the stored records themselves.
        return wars.values();
    }

    public WarRecord get(UUID id) {
        return wars.get(id);
    }

    /** Возвращает активную (не завершённую) войну, в которой участвует нация. */
    public WarRecord findActiveForNation(UUID nationId) {
        if (nationId == null) return null;
        // Returns the first non-ENDED war that contains the nation; if it is in several active
        // wars, HashMap order decides which one is returned.
        for (WarRecord w : wars.values()) {
            if (w.status == WarStatus.ENDED) continue;
            if (w.contains(nationId)) return w;
        }
        return null;
    }

    public void put(WarRecord w) {
        // Replaces any record with the same id, then marks the data for saving.
        wars.put(w.id, w);
        m_77762_();
    }

    public void markDirty() {
        m_77762_();
    }
}
