package org.fenlazo.util;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Nation tags: 2 to 5 characters from A-Z and 0-9, stored upper case.
 */
public final class AbbreviationUtil {
    private AbbreviationUtil() {}

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** A tag as typed: 2 to 5 letters or digits, either case. */
    public static boolean isValid(String s) {
        return s != null && s.matches("[A-Za-z0-9]{2,5}");
    }

    /** Upper case, A-Z and 0-9 only, at most 5 characters; "" for null or empty, never null. */
    public static String clamp(String s) {
        if (s == null) return "";
        String t = s.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
        return t.length() > 5 ? t.substring(0, 5) : t;
    }

    /**
     * The initials of the name's words, or the first letters of a one-word name, clamped. A
     * suggestion shorter than 2 characters is not a valid tag, so "" is returned instead.
     */
    public static String suggestFromName(String name) {
        if (name == null) return "";
        String[] words = name.trim().split("[^A-Za-z0-9]+");
        StringBuilder initials = new StringBuilder();
        for (String w : words) if (!w.isEmpty()) initials.append(w.charAt(0));
        String tag = clamp(initials.length() >= 2 ? initials.toString() : name);
        return tag.length() >= 2 ? tag : "";
    }

    /** n random characters from A-Z and 0-9. */
    public static String randomTag(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(ALPHABET.charAt(ThreadLocalRandom.current().nextInt(ALPHABET.length())));
        return sb.toString();
    }

    /** The tag as chat and team prefixes show it; "" for null. */
    public static String display(String abbr) {
        return abbr == null ? "" : abbr.toUpperCase(Locale.ROOT);
    }
}
