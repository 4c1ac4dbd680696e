// Stand-in for Minecraft 1.20.1's EntityType: registry entries for the kinds of entity.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = new EntityType<>();
    public static final EntityType<Entity> PIG = new EntityType<>();

    public static void bootstrap() {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("player"), PLAYER);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("pig"), PIG);
    }
}
