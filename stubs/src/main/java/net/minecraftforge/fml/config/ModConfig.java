// Stand-in for Forge 1.20.1's ModConfig: only the Type enum this mod and the host use.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }
}
