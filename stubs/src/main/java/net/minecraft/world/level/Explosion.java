// Stand-in for Minecraft 1.20.1's Explosion: who set it off.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class Explosion {
    @Nullable
    private final Entity exploder;

    public Explosion(@Nullable Entity exploder) {
        this.exploder = exploder;
    }

    @Nullable
    public Entity getExploder() { return exploder; }
}
