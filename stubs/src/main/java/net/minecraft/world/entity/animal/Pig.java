// Stand-in for Minecraft 1.20.1's Pig: the mob the stand-in world puts where a player attacks.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Pig extends LivingEntity {
    public Pig(Level level) {
        super(level);
    }
}
