/*
 * Groups NairPerm constants into named categories, each carrying a short lowercase string id.
 */
package org.fenlazo.perm;

public enum NairPermCategory {
    CLAIM_ACTIONS("claims"),
    OUTPOSTS("outpost"),
    GOVERNANCE("governance"),
    DIPLOMACY("diplomacy"),
    WAR("war"),
    AUTOMATION("automation"),
    SHIPS("ships"),
    DISCORD("discord"),
    ENTITIES("entities"),
    ITEMS("items"),
    GENERAL("general");

    public final String id;
    NairPermCategory(String id) { this.id = id; }
}
