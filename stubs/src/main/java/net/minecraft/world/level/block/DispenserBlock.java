// Stand-in for Minecraft 1.20.1's DispenserBlock: tested with instanceof only.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class DispenserBlock extends Block {
    public DispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
