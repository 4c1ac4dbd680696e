package org.fenlazo.util;

/**
 * Colour parsing for nation colours.
 */
public final class ColorUtil {
    private ColorUtil() {}

    /** "#RRGGBB" or "RRGGBB" to an int; null or anything else gives fallback. */
    public static int parseHtmlColor(String s, int fallback) {
        if (s == null) return fallback;
        String hex = s.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (!hex.matches("[0-9A-Fa-f]{6}")) return fallback;
        return Integer.parseInt(hex, 16);
    }
}
