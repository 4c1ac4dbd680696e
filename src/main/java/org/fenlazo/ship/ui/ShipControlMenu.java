/*
 * Slotless menu that carries a ship id and a control-block position between server and client. On
 * the server, Provider builds it when the screen is opened. On the client, fromNetwork rebuilds it
 * from a buffer that holds the long id first and the position second, the order
 * NationShipControlBlock writes them in. ShipControlScreen reads shipId from it to address its
 * packets.
 */
package org.fenlazo.ship.ui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.fenlazo.content.NairMenus;

/**
 * Container menu that opens a ship-permission UI bound to a shipId.
 * (No real container slots; we use this as a "server context" bridge.)
 */
public class ShipControlMenu extends AbstractContainerMenu {
    public final long shipId;
    public final BlockPos controlPos;
    public final ContainerLevelAccess access;

    public ShipControlMenu(int id, Inventory inv, long shipId, @Nullable BlockPos controlPos) {
        super(NairMenus.SHIP_CONTROL.get(), id);
        this.shipId = shipId;
        // A null position is replaced by the BlockPos.f_121853_ constant, so controlPos and access
        // are never built from null.
        this.controlPos = controlPos == null ? BlockPos.f_121853_ : controlPos.m_7949_();
        this.access = ContainerLevelAccess.m_39289_(inv.f_35978_.m_9236_(), this.controlPos);
    }

    /** Network ctor */
    public static ShipControlMenu fromNetwork(int id, Inventory inv, FriendlyByteBuf buf) {
        // Reads must follow the writer's order, long then position; swapping them would read
        // position bytes as the ship id.
        long sid = buf.readLong();
        BlockPos pos = buf.m_130135_();
        return new ShipControlMenu(id, inv, sid, pos);
    }

    @Override
    public boolean m_6875_(Player player) {
        // Not bound to a block entity; treat screen as accessible.
        return true;
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        return ItemStack.f_41583_;
    }

    /**
     * Server-side factory handed to the screen opener; it keeps only the id and position and
     * builds a new menu on each m_7208_ call.
     */
    public static final class Provider implements MenuProvider {
        private final long shipId;
        private final BlockPos pos;

        public Provider(long shipId, BlockPos pos) {
            this.shipId = shipId;
            this.pos = pos;
        }

        @Override
        public Component m_5446_() {
            return Component.m_237113_("Ship Control");
        }

        @Nullable
        @Override
        public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
            return new ShipControlMenu(id, inv, shipId, pos);
        }
    }
}
