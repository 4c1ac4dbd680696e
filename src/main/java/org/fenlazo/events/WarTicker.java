/*
 * Counts end-phase server ticks and calls WarService.tick on every twentieth, then resets the
 * count. On login, the player's own server and the player go to WarService.
 */
package org.fenlazo.events;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.fenlazo.war.WarService;

/**
 * Drives the war lifecycle: WarService.tick once a second, and the pending-declaration reminder
 * on login.
 */
public final class WarTicker {
    private int tickBucket = 0;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // The counter is pre-incremented, so the call lands on ticks 20, 40, 60 and so on, which
        // is once a second at the standard 20 ticks per second.
        if (++tickBucket < 20) return;
        tickBucket = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) WarService.tick(server);
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) WarService.onPlayerLogin(sp.m_20194_(), sp);
    }
}
