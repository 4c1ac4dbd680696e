// Stand-in for Minecraft 1.20.1's PressurePlateBlock: tested with instanceof only.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class PressurePlateBlock extends Block {
    public PressurePlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
