/*
 * Credits online players with playtime and, when enabled, pays nations points for each full hour
 * their members play. Each END server tick adds one to a bucket. At 20 ticks, the loop records the
 * seconds as playtime for every online player. For players with a nation, it also counts them as
 * accounted and adds them to a per-player bank that pays out whole hours. The saved data is marked
 * for saving once per batch, and only when something was written.
 */
package org.fenlazo.events;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.integration.EventEmitter;

/**
 * Awards points based on playtime (batched every 20 ticks).
 *
 * IMPORTANT: ServerTickEvent fires twice per tick (START/END).
 * Without guarding, you would double-count every 20 ticks.
 */
public final class PointsTicker {
    private static final int SECONDS_PER_HOUR = 3600;

    /**
     * This counter is per instance, so each registered instance keeps its own count.
     */
    private int tickBucket = 0;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e){
        if(e.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if(server == null) return;

        tickBucket++;
        if(tickBucket < 20) return;

        // The bucket rises by one per call and is checked every call, so it is exactly 20 here.
        // That makes secondsToAdd 1 and leaves the bucket at 0.
        int secondsToAdd = tickBucket / 20;
        tickBucket %= 20;

        NairSavedData data = NairSavedData.get(server.m_129783_());

        boolean dirty = false;

        // A negative config value is clamped to 0, which turns points off through pointsEnabled.
        final int perHour = Math.max(0, NairConfig.POINTS_PER_HOUR_PER_PLAYER.get());
        final boolean pointsEnabled = NairConfig.POINTS_ENABLED.get() && perHour > 0;

        for(ServerPlayer p : server.m_6846_().m_11314_()){
            UUID pid = p.m_20148_();

            // Playtime is recorded for every online player, even one without a nation or while
            // points are off.
            dirty |= data.addPlaytimeSeconds(pid, secondsToAdd);

            UUID nationId = data.getNationIdOf(pid);
            // Players without a nation leave their bank untouched, so nothing builds up toward a
            // payout.
            if(!pointsEnabled || nationId == null) continue;
            // These seconds are paid to this nation, so joining another never pays them again.
            data.addPlaytimeAccountedSeconds(pid, secondsToAdd);

            // Accumulate seconds toward the hourly payout.
            int bank = data.getPointBankSeconds(pid) + secondsToAdd;
            // For example, a bank of 3599 plus 1 second gives 3600, which makes 1 hour with
            // remainder 0. With perHour 10, that awards 10 points and resets the bank to 0.
            if(bank >= SECONDS_PER_HOUR){
                int hours = bank / SECONDS_PER_HOUR;
                int remainder = bank % SECONDS_PER_HOUR;

                data.setPointBankSeconds(pid, remainder);

                int award = hours * perHour;
                if(award > 0){
                    data.addNationPoints(nationId, award);

                    // The points are already added before this lookup. The event is only emitted
                    // when the nation record is found.
                    Nation n = data.getNation(nationId);
                    if(n != null){
                        Map<String, Object> evt = new HashMap<>();
                        evt.put("nation", n.name);
                        evt.put("nationId", n.id.toString());
                        evt.put("player", p.m_36316_().getName());
                        evt.put("playerId", pid.toString());
                        evt.put("points", award);
                        EventEmitter.emit(server, "points_awarded", evt);
                    }
                }
                dirty = true;
            } else {
                data.setPointBankSeconds(pid, bank);
                dirty = true;
            }
        }

        // Every bank write sets dirty, so with points enabled this runs every batch when any
        // online player has a nation.
        if(dirty) data.m_77762_();
    }
}
