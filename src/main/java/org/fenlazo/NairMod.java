/*
 * Sets up the mod and wires its parts together at load time. The constructor registers the common
 * config, networking and the block, item and menu registers on the mod bus, then subscribes this
 * instance and the gameplay handler objects on the Forge bus. Client-only hooks go through
 * DistExecutor. This instance's own handlers register both command trees, prepare saved data and
 * reset the permission catalog at server start, tell approvers about pending join requests at
 * login, and resync nation teams at login and every 200 server ticks through the static
 * teamSyncCounter.
 */
package org.fenlazo;

import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.fenlazo.client.XaeroWorldMapHook;
import org.fenlazo.client.xaero.XaeroClaimOverlay;
import org.fenlazo.cmd.NairCommands;
import org.fenlazo.config.NairConfig;
import org.fenlazo.content.NairContent;
import org.fenlazo.content.NairMenus;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.events.ChatEvents;
import org.fenlazo.events.ContainerReadOnlyGuardEvents;
import org.fenlazo.events.ExplosionProtectionEvents;
import org.fenlazo.events.OutpostTpEvents;
import org.fenlazo.events.PointsTicker;
import org.fenlazo.events.ProtectionEvents;
import org.fenlazo.events.WarTicker;
import org.fenlazo.integration.DiscordSyncTicker;
import org.fenlazo.net.NairNet;
import org.fenlazo.outpost.OutpostCommands;
import org.fenlazo.perm.catalog.DynamicPermCatalog;
import org.fenlazo.ship.ShipTicker;
import org.fenlazo.ship.ui.ShipControlScreen;
import org.fenlazo.visuals.NationTeams;
import org.slf4j.Logger;

@Mod(NairMod.MODID)
public final class NairMod {
    public static final String MODID = "fenlazo";
    public static final Logger LOGGER = LogUtils.getLogger();

    public NairMod() {
        // Registers the common spec so the NairConfig values read elsewhere, such as the claim
        // cost settings, are backed by the mod's loaded config.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, NairConfig.SPEC);
        NairNet.register();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Deferred registers have to be attached to the mod bus during construction so that their
        // entries are added when the registry events fire.
        NairContent.BLOCKS.register(modBus);
        NairContent.ITEMS.register(modBus);
        NairMenus.MENUS.register(modBus);

        // Register gameplay event handlers on the Forge EVENT_BUS
        MinecraftForge.EVENT_BUS.register(this);
        // Each handler is a fresh instance, so only its non-static @SubscribeEvent methods are
        // subscribed, in the same way as for this class.
        MinecraftForge.EVENT_BUS.register(new ProtectionEvents());
        MinecraftForge.EVENT_BUS.register(new ContainerReadOnlyGuardEvents());

        MinecraftForge.EVENT_BUS.register(new DiscordSyncTicker());

        MinecraftForge.EVENT_BUS.register(new ExplosionProtectionEvents());
        MinecraftForge.EVENT_BUS.register(new ChatEvents());
        MinecraftForge.EVENT_BUS.register(new PointsTicker());
        MinecraftForge.EVENT_BUS.register(new ShipTicker());
        MinecraftForge.EVENT_BUS.register(new OutpostTpEvents());
        MinecraftForge.EVENT_BUS.register(new WarTicker());

        // Runs only on the client, so the Xaero map classes are never loaded on a dedicated
        // server.
        DistExecutor.safeRunWhenOn(
            Dist.CLIENT,
            () -> () -> {
                MinecraftForge.EVENT_BUS.register(new XaeroWorldMapHook());
                MinecraftForge.EVENT_BUS.register(new XaeroClaimOverlay());
                // The ship control menu that the server opens gets its screen on the client.
                modBus.addListener(EventPriority.NORMAL, false, FMLClientSetupEvent.class,
                        e -> MenuScreens.m_96206_(NairMenus.SHIP_CONTROL.get(), ShipControlScreen::new));
            }
        );
    }

    /**
     * Both command sets go onto the same dispatcher each time the server raises this event.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent e) {
        NairCommands.register(e.getDispatcher());
        OutpostCommands.register(e.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent e) {
        // Fetches the NairSavedData held on the m_129783_ level and calls m_77762_ on it during
        // startup, before any player joins.
        NairSavedData.get(e.getServer().m_129783_()).m_77762_();

        // Runs on every server start, so static catalog state from an earlier session in the same
        // process is reset.
        DynamicPermCatalog.clear();
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // The type check lets only server-side players through; on any other entity the handler
        // does nothing, including the team sync.
        if (e.getEntity() instanceof ServerPlayer sp) {
            var server = sp.m_20194_();
            if (server == null) return;

            var data = NairSavedData.get(server.m_129783_());
            UUID nid = data.getNationIdOf(sp.m_20148_());

            // A player without a nation gets a null nid and no message; the notice also needs
            // approval rights and at least one pending request.
            if (nid != null && data.canApproveApplications(sp, nid)) {
                var pending = data.getJoinRequestsForNation(nid);
                if (!pending.isEmpty()) {
                    sp.m_213846_(Component.m_237113_(
                        "There are pending nation applications. Use /nation requests (or the UI)."
                    ));
                }
            }

            // Push a team sync on login.
            NationTeams.syncAll(server);
        }
    }

    // Periodic team sync.
    private static int teamSyncCounter = 0;
    /**
     * The counter is static, so all instances share it and it keeps its value across server
     * restarts in one process; the first sync after a restart can therefore come sooner than 200
     * ticks.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e) {
        // The tick event fires in both the START and END phases, so filtering to END counts each
        // tick once.
        if (e.phase != TickEvent.Phase.END) return;
        teamSyncCounter++;
        // With 20 ticks per second, 200 ticks give one sync about every 10 seconds; the counter
        // resets even if no server is found.
        if (teamSyncCounter >= 200) { // ~10s
            teamSyncCounter = 0;
            // The server is looked up directly and can be null when none is running, in which case
            // this round is skipped.
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                NationTeams.syncAll(server);
            }
        }
    }

}
