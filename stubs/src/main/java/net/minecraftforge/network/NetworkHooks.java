// Stand-in for Forge 1.20.1's NetworkHooks: opens a menu on the server and, when the local client
// plays as that player, builds its screen on the client from the extra data.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class NetworkHooks {
    private NetworkHooks() {}

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        int id = player.nextContainerId();
        AbstractContainerMenu menu = provider.m_7208_(id, player.inventory, player);
        if (menu == null) return;
        FriendlyByteBuf data = new FriendlyByteBuf();
        extraData.accept(data);
        player.openMenu(menu);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.serverPlayer == player && menu.getType() != null) {
            MenuScreens.open(menu.getType(), mc, id, provider.m_5446_(), new FriendlyByteBuf(data.toByteArray()));
        }
    }
}
