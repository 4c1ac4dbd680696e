// Stand-in for Minecraft 1.20.1's ChatFormatting: only the colours this mod calls.
package net.minecraft;

public enum ChatFormatting {
    GRAY(0xAAAAAA),
    WHITE(0xFFFFFF);

    final int rgb;

    ChatFormatting(int rgb) {
        this.rgb = rgb;
    }

    public int getColor() { return rgb; }
}
