package org.fenlazo.events;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.fenlazo.content.NairContent;

/**
 * Registered statically on the mod bus, where Forge fires the tab event, so no instance is needed.
 */
@Mod.EventBusSubscriber(modid = "fenlazo", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CreativeTabEvents {
    @SubscribeEvent
    public static void onBuildTabs(BuildCreativeModeTabContentsEvent e){
        // The ship control item is added to each of these three tabs when that tab is built.
        if(e.getTabKey() == CreativeModeTabs.f_256791_
                || e.getTabKey() == CreativeModeTabs.f_256869_
                || e.getTabKey() == CreativeModeTabs.f_256750_){
            e.m_246326_(NairContent.NATION_SHIP_CONTROL_ITEM.get());
        }
    }
}
