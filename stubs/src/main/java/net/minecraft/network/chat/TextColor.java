// Stand-in for Minecraft 1.20.1's TextColor: only the members this mod calls.
package net.minecraft.network.chat;

public final class TextColor {
    private final int rgb;

    private TextColor(int rgb) {
        this.rgb = rgb;
    }

    public static TextColor m_131266_(int rgb) { return new TextColor(rgb & 0xFFFFFF); }
}
