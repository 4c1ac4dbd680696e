/*
 * Models a permission answer as ALLOW, DENY or no opinion, and parses text into one of these.
 * UNSET and DEFAULT both count as no opinion.
 */
package org.fenlazo.perm;

import java.util.Locale;

/**
 * Tri-state permission model.
 *
 * ALLOW   — explicit allow
 * DENY    — explicit deny
 * DEFAULT — no opinion; treated as allow by PermissionProfile.
 * UNSET   — alias of DEFAULT.
 */
public enum TriState {
    ALLOW("allow"),
    DENY("deny"),
    DEFAULT("default"),
    /**
     * UNSET shares the id "default", so it serialises exactly like DEFAULT.
     */
    UNSET("default");

    public final String id;

    TriState(String id) {
        this.id = id;
    }

    public boolean isDefault() {
        return this == DEFAULT || this == UNSET;
    }

    public static TriState normalize(TriState s) {
        if (s == null) return DEFAULT;
        return s == UNSET ? DEFAULT : s;
    }

    public static TriState fromString(String s) {
        if (s == null) return DEFAULT;
        // Input is trimmed and upper-cased first. Enum names match directly, with UNSET normalised
        // to DEFAULT. Otherwise synonyms apply: " yes " becomes "YES", which gives ALLOW. Any
        // other text gives DEFAULT.
        String upper = s.trim().toUpperCase(Locale.ROOT);
        try {
            return normalize(TriState.valueOf(upper));
        } catch (IllegalArgumentException ignored) {
            switch (upper) {
                case "TRUE", "YES", "ON", "ALLOW":
                    return ALLOW;
                case "FALSE", "NO", "OFF", "DENY":
                    return DENY;
                default:
                    return DEFAULT;
            }
        }
    }
}
