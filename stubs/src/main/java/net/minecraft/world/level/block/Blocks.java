// Stand-in for Minecraft 1.20.1's Blocks: the few vanilla blocks (and their items) the stand-in
// world offers, registered by the host before the mod's own.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    private Blocks() {}

    /**
     * All four get bare properties; Minecraft's set strength, map colour and more.
     */
    public static final Block AIR = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block STONE = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block CHEST = new ChestBlock(BlockBehaviour.Properties.m_284310_());
    public static final Block LEVER = new LeverBlock(BlockBehaviour.Properties.m_284310_());
    /**
     * Minecraft holds this item in Items, not Blocks.
     */
    public static final Item STONE_ITEM = new BlockItem(STONE, new Item.Properties());

    public static void bootstrap() {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("air"), AIR);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("stone"), STONE);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("chest"), CHEST);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("lever"), LEVER);
        ForgeRegistries.ITEMS.register(new ResourceLocation("stone"), STONE_ITEM);
    }
}
