/*
 * Builds chat components for global and nation chat. nationPrefix renders the nation abbreviation
 * in the nation's colour between gray brackets. Both format methods then append a white player
 * name, a gray colon and the message. Nation chat tints its message halfway between white and the
 * nation colour through blend50. A null nation drops the prefix and leaves the message white.
 */
package org.fenlazo.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.fenlazo.data.Nation;
import org.fenlazo.util.AbbreviationUtil;

/**
 * Centralised chat formatting rules.
 *
 * Global:
 *   [ABBR] Player: message (full white)
 *
 * Nation:
 *   [ABBR] Player: message (message half nation colour)
 */
public final class ChatFormat {
    private ChatFormat() {}

    /**
     * Averages each 8-bit channel with integer division, so the result floors; for example,
     * 0xFFFFFF with 0x0000FF gives r=127, g=127, b=255, or 0x7F7FFF. Bits above 24 are ignored and
     * are never set in the result.
     */
    public static int blend50(int baseRgb, int targetRgb) {
        int br = (baseRgb >> 16) & 0xFF;
        int bg = (baseRgb >> 8) & 0xFF;
        int bb = (baseRgb) & 0xFF;
        int tr = (targetRgb >> 16) & 0xFF;
        int tg = (targetRgb >> 8) & 0xFF;
        int tb = (targetRgb) & 0xFF;

        int r = (br + tr) / 2;
        int g = (bg + tg) / 2;
        int b = (bb + tb) / 2;

        return (r << 16) | (g << 8) | b;
    }

    public static MutableComponent nationPrefix(Nation n) {
        // Returns an empty literal instead of null, so callers can append the result without
        // checking.
        if (n == null) return Component.m_237113_("");
        String abbr = AbbreviationUtil.display(n.abbreviation);
        TextColor c = TextColor.m_131266_(n.color);

        return Component.m_237113_("[").m_130940_(ChatFormatting.GRAY)
            .m_7220_(Component.m_237113_(abbr).m_130948_(Style.f_131099_.m_131148_(c)))
            .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.GRAY));
    }

    public static MutableComponent formatGlobal(Nation n, String playerName, Component msg) {
        MutableComponent out = Component.m_237119_();
        if (n != null) out.m_7220_(nationPrefix(n));
        out.m_7220_(Component.m_237113_(playerName).m_130940_(ChatFormatting.WHITE));
        out.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY));
        out.m_7220_(msg.m_6881_().m_130940_(ChatFormatting.WHITE));
        return out;
    }

    public static MutableComponent formatNationChat(Nation n, String playerName, String rawMsg) {
        MutableComponent out = Component.m_237119_();
        if (n != null) out.m_7220_(nationPrefix(n));
        out.m_7220_(Component.m_237113_(playerName).m_130940_(ChatFormatting.WHITE));
        out.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY));
        // Red 0xFF0000 gives 0xFF7F7F, a lighter shade of the nation colour.
        int tinted = (n == null) ? 0xFFFFFF : blend50(0xFFFFFF, n.color);
        // rawMsg is inserted as literal text with only the tint applied.
        out.m_7220_(Component.m_237113_(rawMsg).m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(tinted))));
        return out;
    }
}
