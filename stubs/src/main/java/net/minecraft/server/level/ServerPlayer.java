// Stand-in for Minecraft 1.20.1's ServerPlayer: a connected player. A message sent to the player
// is printed as "[name] text".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    public void m_213846_(Component message) {
        System.out.println("[" + m_36316_().getName() + "] " + message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        m_213846_(message);
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        moveTo(level, x, y, z, yRot, xRot);
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }

    @Override
    public boolean m_20310_(int permissionLevel) { return this.permissionLevel >= permissionLevel; }

    @Override
    public void m_6915_() {
        if (f_36096_ == null) return;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, f_36096_));
        super.m_6915_();
    }

    /** Host use: the id for the next menu this player opens. */
    public int nextContainerId() { return containerCounter = containerCounter % 100 + 1; }

    /** Host use: opens a menu, closing the one open before. */
    public void openMenu(AbstractContainerMenu menu) {
        m_6915_();
        f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
    }
}
