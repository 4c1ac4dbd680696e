// Stand-in for Minecraft 1.20.1's MobEffectInstance: an effect with its duration.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
    }

    @Override
    public String toString() { return effect + " for " + duration + " ticks"; }
}
