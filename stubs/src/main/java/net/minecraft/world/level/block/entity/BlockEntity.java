// Stand-in for Minecraft 1.20.1's BlockEntity: extra state kept at a block position.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
