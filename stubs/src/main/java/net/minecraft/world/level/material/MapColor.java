// Stand-in for Minecraft 1.20.1's MapColor: only the colour this mod calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283906_ = new MapColor();
}
