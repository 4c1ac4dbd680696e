// Stand-in for Forge 1.20.1's ModLoadingContext: keeps the configs a mod registers, which the host
// reads from config/<modid>-<type>.toml at server start.
package net.minecraftforge.fml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /** The id of the mod being constructed; set by the host's loader. */
    public String activeModId = "";
    /** File name to spec. */
    public final Map<String, ForgeConfigSpec> configs = new ConcurrentHashMap<>();

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        configs.put(activeModId + "-" + type.name().toLowerCase() + ".toml", (ForgeConfigSpec) spec);
    }
}
