// Stand-in for Minecraft 1.20.1's Style: only the members this mod calls.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

public final class Style {
    public static final Style f_131099_ = new Style(null);

    @Nullable
    private final TextColor color;

    private Style(@Nullable TextColor color) {
        this.color = color;
    }

    public Style m_131148_(TextColor color) { return new Style(color); }
}
