/*
 * Runs the claim prune about once a minute from the server tick, counting only end-of-tick events.
 */
package org.fenlazo.ship;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ShipTicker {
    private int tickBucket = 0;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        tickBucket++;
        // 1200 end-phase ticks is about 60 seconds at 20 ticks per second; the counter resets
        // before pruning, so a missing server just waits for the next cycle.
        if (tickBucket < 1200) return; // ~60s
        tickBucket = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ShipClaimSavedData.get(server).prune(server);
    }
}
