/*
 * Lists the groups a ship claim grants permissions to, parsing names case-insensitively and using
 * EVERYONE for null or unknown names.
 */
package org.fenlazo.ship;

public enum ShipAccessGroup {
    EVERYONE,
    NATION,
    ALLY,
    ENEMY;

    public static ShipAccessGroup fromString(String s) {
        if (s == null) return EVERYONE;
        try { return ShipAccessGroup.valueOf(s.toUpperCase()); } catch (Throwable ignored) {}
        return EVERYONE;
    }
}
