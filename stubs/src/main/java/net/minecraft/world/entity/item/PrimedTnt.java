// Stand-in for Minecraft 1.20.1's PrimedTnt: lit TNT and who lit it.
package net.minecraft.world.entity.item;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    @Nullable
    private final LivingEntity owner;

    public PrimedTnt(Level level, @Nullable LivingEntity owner) {
        super(level);
        this.owner = owner;
    }

    @Nullable
    public LivingEntity m_19749_() { return owner; }
}
