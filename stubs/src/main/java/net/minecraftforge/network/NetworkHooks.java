// Stand-in for Forge 1.20.1's NetworkHooks: opens a menu on the server and, when the local client
// plays as that player, has the client build its screen from the extra data. Also the host's
// network: packets wait here until the host delivers them, between ticks and console lines.
package net.minecraftforge.network;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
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
            byte[] bytes = data.toByteArray();
            deliverLater(() -> MenuScreens.open(menu.getType(), mc, id, provider.m_5446_(), new FriendlyByteBuf(bytes)));
        }
    }

    private static final Queue<Runnable> IN_FLIGHT = new ConcurrentLinkedQueue<>();

    /** Host use: a packet on its way, handled at the next delivery. */
    public static void deliverLater(Runnable packet) {
        IN_FLIGHT.add(packet);
    }

    /** Host use: handles the packets on their way, and the replies they send, until none is left. */
    public static void deliverPending() {
        for (Runnable r; (r = IN_FLIGHT.poll()) != null; ) r.run();
    }
}
