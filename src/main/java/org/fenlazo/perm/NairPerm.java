/*
 * Lists the mod's permissions, each with a lowercase string id and a NairPermCategory grouping. A
 * map filled once from values() lets fromId turn a stored id back into its constant.
 * ClaimPermKeys.Decision carries CLAIM_CONTAINER or CLAIM_INTERACT from here next to its string
 * permission keys.
 */
package org.fenlazo.perm;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum NairPerm {
    // Claim actions
    CLAIM_BREAK("claim_break", NairPermCategory.CLAIM_ACTIONS),
    CLAIM_PLACE("claim_place", NairPermCategory.CLAIM_ACTIONS),
    CLAIM_INTERACT("claim_interact", NairPermCategory.CLAIM_ACTIONS),
    CLAIM_CONTAINER("claim_container", NairPermCategory.CLAIM_ACTIONS),
    CLAIM_ENTITY("claim_entity", NairPermCategory.CLAIM_ACTIONS),
    CLAIM_REDSTONE("claim_redstone", NairPermCategory.CLAIM_ACTIONS),
    CLAIM_EXPLOSIONS("claim_explosions", NairPermCategory.CLAIM_ACTIONS),
    CLAIM_PURCHASE("claim_purchase", NairPermCategory.CLAIM_ACTIONS),
    CLAIM_UNCLAIM("claim_unclaim", NairPermCategory.CLAIM_ACTIONS),

    // Governance
    NATION_INVITE("nation_invite", NairPermCategory.GOVERNANCE),
    NATION_EDIT("nation_edit", NairPermCategory.GOVERNANCE),
    NATION_KICK("nation_kick", NairPermCategory.GOVERNANCE),
    NATION_DISBAND("nation_disband", NairPermCategory.GOVERNANCE),
    NATION_LEADER_TRANSFER("nation_leader_transfer", NairPermCategory.GOVERNANCE),
    APPLICATIONS_TOGGLE("applications_toggle", NairPermCategory.GOVERNANCE),
    ROLES_MANAGE("roles_manage", NairPermCategory.GOVERNANCE),

    // Diplomacy
    DIPLOMACY_MANAGE("diplomacy_manage", NairPermCategory.DIPLOMACY),

    // War
    WAR_MANAGE("war_manage", NairPermCategory.WAR),
    WAR_DECLARE("war_declare", NairPermCategory.WAR),
    WAR_RESPOND("war_respond", NairPermCategory.WAR),
    WAR_FINALIZE("war_finalize", NairPermCategory.WAR),
    WAR_JOIN_ALLY("war_join_ally", NairPermCategory.WAR),
    WAR_JOIN_THIRD("war_join_third", NairPermCategory.WAR),
    WAR_APPROVE_JOIN("war_approve_join", NairPermCategory.WAR),
    WAR_DENY_JOIN("war_deny_join", NairPermCategory.WAR),
    WAR_SURRENDER("war_surrender", NairPermCategory.WAR),

    // Outposts / capital
    OUTPOST_CREATE("outpost_create", NairPermCategory.OUTPOSTS),
    OUTPOST_REMOVE("outpost_remove", NairPermCategory.OUTPOSTS),
    OUTPOST_CONVERT("outpost_convert", NairPermCategory.OUTPOSTS),
    OUTPOST_SET_TP("outpost_set_tp", NairPermCategory.OUTPOSTS),
    OUTPOST_SET_CAPITAL("outpost_set_capital", NairPermCategory.OUTPOSTS),
    OUTPOST_TP("outpost_tp", NairPermCategory.OUTPOSTS),
    OUTPOST_PERMS_MANAGE("outpost_perms_manage", NairPermCategory.OUTPOSTS),

    // Automation
    AUTOMATION_MANAGE("automation_manage", NairPermCategory.AUTOMATION),
    AUTOMATION_AUTO_REGISTER("automation_auto_register", NairPermCategory.AUTOMATION),

    // Ships
    SHIP_CLAIM("ship_claim", NairPermCategory.SHIPS),
    SHIP_MANAGE("ship_manage", NairPermCategory.SHIPS),
    SHIP_PERMS_MANAGE("ship_perms_manage", NairPermCategory.SHIPS),
    SHIP_ROLES_MANAGE("ship_roles_manage", NairPermCategory.SHIPS),

    // Discord
    DISCORD_MANAGE("discord_manage", NairPermCategory.DISCORD),

    // Admin/UI/general
    UI_OPEN("ui_open", NairPermCategory.GENERAL);

    /**
     * Lowercase string form, used as the key of BY_ID and matched by fromId.
     */
    public final String id;
    /**
     * Grouping of this permission; several constants share each category.
     */
    public final NairPermCategory category;

    NairPerm(String id, NairPermCategory category) {
        this.id = id;
        this.category = category;
    }

    /**
     * Filled once in the static block below, after all constants exist; the ids shown are
     * distinct, but a repeated id would leave the later constant mapped.
     */
    private static final Map<String, NairPerm> BY_ID = new HashMap<>();
    static {
        for (NairPerm p : values()) BY_ID.put(p.id, p);
    }

    /**
     * Exact lookup first, then a retry on the Locale.ROOT lowercase form, so "CLAIM_BREAK"
     * resolves to CLAIM_BREAK; null or unmatched input returns null. Since every id is lowercase,
     * only differences in case are forgiven, not other spellings.
     */
    public static NairPerm fromId(String id) {
        if (id == null) return null;
        NairPerm p = BY_ID.get(id);
        if (p != null) return p;
        // Try lowercase match
        return BY_ID.get(id.toLowerCase(Locale.ROOT));
    }
}
