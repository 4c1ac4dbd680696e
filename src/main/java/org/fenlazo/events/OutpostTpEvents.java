package org.fenlazo.events;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.fenlazo.outpost.OutpostTeleporter;

public final class OutpostTpEvents {
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e){
        // Running only in the END phase makes the teleporter tick once per server tick.
        if(e.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if(server == null) return;      // server is nullable during some server states
        OutpostTeleporter.tick(server);
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent e){
        // Pending teleports are dropped when the player logs out.
        if(!(e.getEntity() instanceof ServerPlayer sp)) return;
        OutpostTeleporter.cancelAllFor(sp);
    }

    @SubscribeEvent
    public void onHurt(LivingHurtEvent e){
        if(!(e.getEntity() instanceof ServerPlayer sp)) return;
        if(!OutpostTeleporter.isPending(sp)) return;

        // Fall damage does not cancel a pending teleport.
        String msgId = e.getSource().m_19385_();

        // Only damage whose message id is exactly "fall" is exempt. Any other damage cancels the
        // teleport.
        if("fall".equals(msgId)) return;

        OutpostTeleporter.cancel(sp, "Teleport cancelled: you took damage.");
    }
}
