// Stand-in for Forge 1.20.1's IConfigSpec: a marker type for config specs passed to registerConfig.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
