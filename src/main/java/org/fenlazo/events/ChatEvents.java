/*
 * When chat formatting is enabled in config, this replaces a player's normal chat line with one
 * built by ChatFormat.formatGlobal from the sender's nation, name string and message. The nation
 * is looked up in NairSavedData by the player's UUID. The original event is cancelled and the
 * built component is broadcast through srv.m_6846_(). Nation teams can optionally be resynced
 * after each message.
 */
package org.fenlazo.events;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.fenlazo.chat.ChatFormat;
import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.visuals.NationTeams;

public final class ChatEvents {
    private static MinecraftServer server(){
        return ServerLifecycleHooks.getCurrentServer();
    }

    @SubscribeEvent
    public void onServerChat(ServerChatEvent e){
        if(!NairConfig.CHAT_FORMAT_ENABLED.get()) return;
        ServerPlayer p = e.getPlayer();
        if(p == null) return;
        MinecraftServer srv = server();
        if(srv == null) return;
        NairSavedData data = NairSavedData.get(srv.m_129783_());
        Nation nation = data.getNationOf(p.m_20148_());
        Component out = ChatFormat.formatGlobal(nation, p.m_7755_().getString(), e.getMessage());
        // Cancelling comes before the broadcast so that only the formatted line reaches players,
        // not the formatted line plus the original.
        e.setCanceled(true);
        srv.m_6846_().m_240416_(out, false);
        if(NairConfig.PREFIX_SYNC_ON_CHAT.get()){
            // This runs on every chat message while PREFIX_SYNC_ON_CHAT is on, after the
            // broadcast.
            NationTeams.syncAll(srv);
        }
    }
}
