package org.fenlazo.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.fenlazo.client.ui.NationOverlayScreen;

/**
 * Hook screen Xaero World Map (class: xaero.map.gui.GuiMap).
 *
 * Dodaje przycisk "Nation" w prawym-górnym rogu ekranu,
 * który na kliku otwiera NationOverlayScreen.
 */
@Mod.EventBusSubscriber(modid = "fenlazo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class XaeroWorldMapHook {

    /**
     * Compared against the exact runtime class name, so subclasses of the map screen never match
     * and no Xaero type is referenced here.
     */
    private static final String XAERO_GUI_MAP = "xaero.map.gui.GuiMap";

    private static boolean isXaeroMap(Screen s) {
        return s != null && s.getClass().getName().equals(XAERO_GUI_MAP);
    }

    // Doklejamy przycisk "Nation" do normalnej listy widgetów ekranu.
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!isXaeroMap(screen)) return;

        // 72 leaves room for the 64-wide button plus an 8-unit margin, the same margin as y.
        int x = screen.f_96543_ - 72;
        int y = 8;

        // Jeśli przycisk już istnieje (np. po reinit), nie dodawaj kolejnego.
        for (GuiEventListener l : event.getListenersList()) {
            // The check goes by the label text alone, so any existing button labelled "Nation"
            // stops ours from being added again on re-init.
            if (l instanceof Button b && b.m_6035_() != null && "Nation".equals(b.m_6035_().getString())) {
                return;
            }
        }

        Button btn = Button.m_253074_(Component.m_237113_("Nation"), b -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null) return;
            // The map screen captured at init is handed to the overlay.
            mc.m_91152_(new NationOverlayScreen(screen));
        }).m_252987_(x, y, 64, 20).m_253136_();

        event.addListener(btn);
    }

}
