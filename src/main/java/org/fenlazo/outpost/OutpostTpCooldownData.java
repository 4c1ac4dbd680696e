/*
 * Stores, per player id, the epoch-millisecond time from which outpost teleport is allowed again,
 * as world saved data under DATA_NAME. get loads or creates the instance, remainingMs derives the
 * wait from the stored time, and setCooldown overwrites it and flags the data for saving. Entries
 * are never removed; a time in the past just yields zero.
 */
package org.fenlazo.outpost;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Simple global cooldown storage for outpost TP.
 * We store "next allowed time" (epoch ms). no tick bookkeeping.
 */
public final class OutpostTpCooldownData extends SavedData {

    private static final String DATA_NAME = "nair_outpost_tp_cd";

    private final Map<UUID, Long> nextAllowedMs = new HashMap<>();

    private OutpostTpCooldownData() {}

    public static OutpostTpCooldownData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(
                OutpostTpCooldownData::load,
                OutpostTpCooldownData::new,
                DATA_NAME
        );
    }

    public static OutpostTpCooldownData load(CompoundTag tag) {
        OutpostTpCooldownData d = new OutpostTpCooldownData();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("cooldowns", 10);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // An entry that throws while being read is skipped, and the rest still load.
            try {
                UUID id = t.m_128342_("id");
                long ms = t.m_128454_("until");
                d.nextAllowedMs.put(id, ms);
            } catch (Throwable ignored) {
                // skip junk
            }
        }

        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();

        for (Map.Entry<UUID, Long> e : nextAllowedMs.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", e.getKey());
            // A null time is written as 0, which remainingMs treats as no cooldown for any
            // non-negative now.
            t.m_128356_("until", e.getValue() == null ? 0L : e.getValue());
            list.add(t);
        }

        tag.m_128365_("cooldowns", list);
        return tag;
    }

    public long remainingMs(UUID playerId, long nowMs) {
        if (playerId == null) return 0L;
        long until = nextAllowedMs.getOrDefault(playerId, 0L);
        // Example: a stored 10000 with now 7500 gives 2500; with now 12000 it clamps to 0. Unknown
        // players default to 0.
        return Math.max(0L, until - nowMs);
    }

    public void setCooldown(UUID playerId, long untilMs) {
        if (playerId == null) return;
        nextAllowedMs.put(playerId, untilMs);
        m_77762_();
    }
}
