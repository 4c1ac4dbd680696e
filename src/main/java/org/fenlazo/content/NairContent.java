/*
 * Registers one block and its matching block item in Forge's deferred registries under the
 * "fenlazo" namespace. register(modBus) attaches both registers to the mod event bus so their
 * entries are created during registry events. The item's supplier reads the block through
 * NATION_SHIP_CONTROL.get(), so it depends on blocks being registered before items.
 */
package org.fenlazo.content;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.fenlazo.vs.NationShipControlBlock;

public final class NairContent {
    private NairContent(){}

    public static void register(IEventBus modBus){
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }

    /**
     * Static fields initialise in textual order, so BLOCKS and ITEMS must stay declared above the
     * RegistryObject fields that register into them.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "fenlazo");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "fenlazo");

    /**
     * The block's properties come from the vanilla property builder; the block class itself is
     * NationShipControlBlock.
     */
    public static final RegistryObject<Block> NATION_SHIP_CONTROL =
            BLOCKS.register("nation_ship_control", () ->
                    new NationShipControlBlock(BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283906_)
                            .m_60978_(3.0f)
                    )
            );

    /**
     * Uses the same id as the block so the item and block share the name "nation_ship_control".
     */
    public static final RegistryObject<Item> NATION_SHIP_CONTROL_ITEM =
            ITEMS.register("nation_ship_control", () ->
                    new BlockItem(NATION_SHIP_CONTROL.get(), new Item.Properties()));
}
