// Stand-in for Minecraft 1.20.1's Minecraft (the game client): the local game client of the
// console host. It plays as one server player, mirrors that player's level and position each
// tick, and shows one screen at a time.
package net.minecraft.client;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public LocalPlayer f_91074_;
    public final Font f_91062_ = new Font();
    @Nullable
    public Screen f_91080_;
    private final Window window = new Window();
    /** The server player this client plays as; packets travel between the two. */
    @Nullable
    public ServerPlayer serverPlayer;

    public static Minecraft m_91087_() { return INSTANCE; }

    public void m_91152_(@Nullable Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() { return window; }

    /** Plays as the given player (null leaves the world). */
    public void playAs(@Nullable ServerPlayer player) {
        serverPlayer = player;
        f_91073_ = null;
        f_91074_ = null;
        f_91080_ = null;
        sync();
    }

    /** One client tick: follow the server player, then tick the screen. */
    public void tick() {
        sync();
        if (f_91080_ != null) f_91080_.m_86600_();
    }

    /** Renders the screen once, then posts ScreenEvent.Render.Post, as Forge does. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics();
        if (f_91080_ != null) {
            f_91080_.m_88315_(g, mouseX, mouseY, 0f);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(f_91080_, g, mouseX, mouseY));
        }
        return g;
    }

    private void sync() {
        ServerPlayer sp = serverPlayer;
        if (sp == null) return;
        if (f_91073_ == null || f_91073_.m_46472_() != sp.m_9236_().m_46472_()) {
            f_91073_ = new ClientLevel(sp.m_9236_().m_46472_());
            f_91074_ = null;
        }
        if (f_91074_ == null) f_91074_ = new LocalPlayer(f_91073_, sp.m_36316_());
        f_91074_.moveTo(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
    }
}
