// Stand-in for Minecraft 1.20.1's MobEffects: only the effect this mod calls.
package net.minecraft.world.effect;

public final class MobEffects {
    private MobEffects() {}

    public static final MobEffect f_19619_ = new MobEffect("glowing");
}
