// Stand-in for Minecraft 1.20.1's LivingEntity: health and effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0f;
    public final List<MobEffectInstance> effects = new ArrayList<>();

    protected LivingEntity(Level level) {
        super(level);
    }

    public float m_21223_() { return health; }

    public float m_21233_() { return 20.0f; }

    /**
     * Always appends, unlike the game, which merges effects of one kind.
     */
    public boolean m_7292_(MobEffectInstance effect) { return effects.add(effect); }

    /** Host use. */
    public void setHealth(float health) { this.health = Math.max(0, Math.min(m_21233_(), health)); }
}
