// Stand-in for Minecraft 1.20.1's ChestMenu: a player's view of a chest's slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    public final Container container;

    public ChestMenu(int containerId, Container container) {
        super(null, containerId);
        this.container = container;
    }

    @Override
    public boolean m_6875_(Player player) { return true; }

    /** Takes the whole stack out of a slot. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack taken = container.m_8020_(index);
        container.m_6836_(index, ItemStack.f_41583_);
        return taken;
    }
}
