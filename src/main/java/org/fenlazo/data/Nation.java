/*
 * Holds one nation's state: display settings, counters, external link ids, an AutomationPolicy,
 * two player-to-role-id maps and a table of Role objects keyed by id. Several values come in pairs
 * (abbreviation/abbr, color/colorRGB, claimedChunks/claimCount). ensureDefaults reconciles these
 * pairs and seeds six built-in roles. getRole resolves a player through memberRole first and
 * members second, then looks the id up in roles. ensureDefaults only adds role ids that are
 * missing, so calling it again, or after saved roles are loaded, leaves existing roles untouched.
 */
package org.fenlazo.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.fenlazo.perm.NairPermCategory;

/**
 * Nation: owns roles + memberships + optional automation trust policy.
 */
public class Nation {

    /**
     * Set once in the constructor, which does not check it for null.
     */
    public final UUID id;

    // Core display/config
    public String name = "Nation";
    public String abbreviation = "";
    /**
     * ensureDefaults treats 0 here as unset and then copies colorRGB in.
     */
    public int color = 0x66CCFF; // RGB
    
    // Alternate field names, kept in sync by ensureDefaults()
    public String abbr = "";
    /**
     * Paired with color; ensureDefaults makes the two equal.
     */
    public int colorRGB = 0x66CCFF;

    // Ownership
    public UUID leader;

    // Metadata
    public long createdAtMs = System.currentTimeMillis();
    /**
     * Paired with claimCount; ensureDefaults makes the two equal, treating 0 here as unset.
     */
    public int claimedChunks = 0;
    public int claimCount = 0;
    public boolean applicationsEnabled = true;
    public int points = 0;

    // War debt
    public int warDebtPoints = 0;

    // Discord linking
    public String discordForumThreadId = "";
    public String discordForumMessageId = "";

    // Automation
    public final AutomationPolicy automation = new AutomationPolicy();

    // Membership
    public final Map<UUID, String> memberRole = new HashMap<>();
    // Alternate membership map: playerUuid -> roleId
    public final Map<UUID, String> members = new HashMap<>();

    // Roles
    public final Map<String, Role> roles = new HashMap<>();

    /**
     * Roles are not seeded here; ensureDefaults must run before the built-in roles exist.
     */
    public Nation(UUID id) {
        this.id = id;
    }

    /** Ensure required defaults exist. */
    public void ensureDefaults() {
        // Mirror/sync alternate display fields.
        if ((abbr == null || abbr.isEmpty()) && abbreviation != null && !abbreviation.isEmpty()) abbr = abbreviation;
        // Together with the line above, whichever abbreviation field is non-empty fills the empty
        // one: abbreviation "NRA" with abbr "" leaves both "NRA". If both are non-empty and
        // differ, neither changes.
        if ((abbreviation == null || abbreviation.isEmpty()) && abbr != null && !abbr.isEmpty()) abbreviation = abbr;
        // When the colors differ, a non-zero color wins. For example, color 0xFF0000 with colorRGB
        // 0x66CCFF sets colorRGB to 0xFF0000. Only color 0 is overwritten: color 0 with colorRGB
        // 0x123456 sets color to 0x123456. So color stays 0 only when colorRGB is also 0.
        if (colorRGB != color) {
            if (color != 0) colorRGB = color;
            else color = colorRGB;
        }

        // Same rule for the claim counters: claimedChunks 7 with claimCount 3 sets claimCount to
        // 7, while claimedChunks 0 with claimCount 3 sets claimedChunks to 3.
        if (claimCount != claimedChunks) {
            if (claimedChunks != 0) claimCount = claimedChunks;
            else claimedChunks = claimCount;
        }

        // Default "leader" role with ALL permissions.
        roles.computeIfAbsent("leader", k -> {
            // Rank 1000, the highest of the built-in roles. Every category is enabled and every
            // NairPerm value gets ALLOW when the role is created. A leader role that already
            // exists is not revisited.
            Role r = new Role("leader", "Leader", 0xFFD54A, 1000);
            r.perms.ensureDefaultCategoriesEnabled();
            // enable all categories
            for (NairPermCategory c : org.fenlazo.perm.NairPermCategory.values()) {
                r.perms.setCategoryEnabled(c.id, true);
            }
            // allow all perms
            for (org.fenlazo.perm.NairPerm p : org.fenlazo.perm.NairPerm.values()) {
                r.perms.setOverride(p.id, org.fenlazo.perm.TriState.ALLOW);
            }
            return r;
        });

        roles.computeIfAbsent("officer", k -> {
            // Rank 100. Nine categories are enabled and the listed perms get ALLOW. NATION_DISBAND
            // and NATION_LEADER_TRANSFER are set to DENY explicitly rather than left unset.
            Role r = new Role("officer", "Officer", 0x7FD7FF, 100);
            r.perms.ensureDefaultCategoriesEnabled();

            // Officer defaults: most operational permissions on.
            r.perms.setCategoryEnabled(NairPermCategory.GOVERNANCE.id, true);
            r.perms.setCategoryEnabled(NairPermCategory.CLAIM_ACTIONS.id, true);
            r.perms.setCategoryEnabled(NairPermCategory.OUTPOSTS.id, true);
            r.perms.setCategoryEnabled(NairPermCategory.DIPLOMACY.id, true);
            r.perms.setCategoryEnabled(NairPermCategory.WAR.id, true);
            r.perms.setCategoryEnabled(NairPermCategory.AUTOMATION.id, true);
            r.perms.setCategoryEnabled(NairPermCategory.SHIPS.id, true);
            r.perms.setCategoryEnabled(NairPermCategory.DISCORD.id, true);
            r.perms.setCategoryEnabled(NairPermCategory.GENERAL.id, true);

            // Claims and governance.
            r.perms.setOverride(org.fenlazo.perm.NairPerm.CLAIM_PURCHASE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.CLAIM_UNCLAIM.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.NATION_INVITE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.NATION_EDIT.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.NATION_KICK.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.APPLICATIONS_TOGGLE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.ROLES_MANAGE.id, org.fenlazo.perm.TriState.ALLOW);

            // Outposts/warfare/automation/ships are operational by default.
            r.perms.setOverride(org.fenlazo.perm.NairPerm.OUTPOST_CREATE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.OUTPOST_REMOVE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.OUTPOST_CONVERT.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.OUTPOST_SET_TP.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.OUTPOST_SET_CAPITAL.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.OUTPOST_TP.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.OUTPOST_PERMS_MANAGE.id, org.fenlazo.perm.TriState.ALLOW);

            r.perms.setOverride(org.fenlazo.perm.NairPerm.WAR_MANAGE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.WAR_DECLARE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.WAR_RESPOND.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.WAR_FINALIZE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.WAR_JOIN_ALLY.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.WAR_JOIN_THIRD.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.WAR_APPROVE_JOIN.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.WAR_DENY_JOIN.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.WAR_SURRENDER.id, org.fenlazo.perm.TriState.ALLOW);

            r.perms.setOverride(org.fenlazo.perm.NairPerm.AUTOMATION_MANAGE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.AUTOMATION_AUTO_REGISTER.id, org.fenlazo.perm.TriState.ALLOW);

            r.perms.setOverride(org.fenlazo.perm.NairPerm.SHIP_CLAIM.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.SHIP_MANAGE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.SHIP_PERMS_MANAGE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.SHIP_ROLES_MANAGE.id, org.fenlazo.perm.TriState.ALLOW);

            r.perms.setOverride(org.fenlazo.perm.NairPerm.DISCORD_MANAGE.id, org.fenlazo.perm.TriState.ALLOW);

            // Leader-only operations by default.
            r.perms.setOverride(org.fenlazo.perm.NairPerm.NATION_DISBAND.id, org.fenlazo.perm.TriState.DENY);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.NATION_LEADER_TRANSFER.id, org.fenlazo.perm.TriState.DENY);

            return r;
        });

        roles.computeIfAbsent("member", k -> {
            // Rank 10. Six in-world claim actions get ALLOW, while CLAIM_PURCHASE and
            // CLAIM_UNCLAIM get explicit DENY inside the same enabled category.
            Role r = new Role("member", "Member", 0xFFFFFF, 10);
            r.perms.ensureDefaultCategoriesEnabled();

            // Default member: basic claim actions, no purchase/unclaim.
            r.perms.setCategoryEnabled(NairPermCategory.CLAIM_ACTIONS.id, true);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.CLAIM_BREAK.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.CLAIM_PLACE.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.CLAIM_INTERACT.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.CLAIM_CONTAINER.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.CLAIM_ENTITY.id, org.fenlazo.perm.TriState.ALLOW);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.CLAIM_REDSTONE.id, org.fenlazo.perm.TriState.ALLOW);

            r.perms.setOverride(org.fenlazo.perm.NairPerm.CLAIM_PURCHASE.id, org.fenlazo.perm.TriState.DENY);
            r.perms.setOverride(org.fenlazo.perm.NairPerm.CLAIM_UNCLAIM.id, org.fenlazo.perm.TriState.DENY);

            // Allow members to teleport to outposts.
            r.perms.setCategoryEnabled(NairPermCategory.OUTPOSTS.id, true);
            // Of the outpost perms, only OUTPOST_TP gets an override for members.
            r.perms.setOverride(org.fenlazo.perm.NairPerm.OUTPOST_TP.id, org.fenlazo.perm.TriState.ALLOW);
            return r;
        });

        
        roles.computeIfAbsent("ally", k -> {
            // Ally (rank 5), enemy (rank 1) and outsider (rank 0) are set up with the same
            // permissions, differing only in id, display name, color and rank.
            Role r = new Role("ally", "Ally", 0x5CFF7A, 5);
            r.perms.ensureDefaultCategoriesEnabled();
            // Default: no claim actions
            r.perms.setCategoryEnabled(NairPermCategory.CLAIM_ACTIONS.id, false);
            // Selecting by each perm's category field gives a DENY override to every CLAIM_ACTIONS
            // perm without naming them one by one.
            for (org.fenlazo.perm.NairPerm p : org.fenlazo.perm.NairPerm.values()) {
                if (p.category == org.fenlazo.perm.NairPermCategory.CLAIM_ACTIONS) {
                    r.perms.setOverride(p.id, org.fenlazo.perm.TriState.DENY);
                }
            }
            return r;
        });

        roles.computeIfAbsent("enemy", k -> {
            Role r = new Role("enemy", "Enemy", 0xFF4B4B, 1);
            r.perms.ensureDefaultCategoriesEnabled();
            // Default: no claim actions
            r.perms.setCategoryEnabled(NairPermCategory.CLAIM_ACTIONS.id, false);
            for (org.fenlazo.perm.NairPerm p : org.fenlazo.perm.NairPerm.values()) {
                if (p.category == org.fenlazo.perm.NairPermCategory.CLAIM_ACTIONS) {
                    r.perms.setOverride(p.id, org.fenlazo.perm.TriState.DENY);
                }
            }
            return r;
        });

roles.computeIfAbsent("outsider", k -> {
            // The outsider role is shown as "Everyone" and has the lowest rank, 0.
            Role r = new Role("outsider", "Everyone", 0xB0B0B0, 0);
            r.perms.ensureDefaultCategoriesEnabled();
            // Default: no claim actions
            r.perms.setCategoryEnabled(NairPermCategory.CLAIM_ACTIONS.id, false);
            for (org.fenlazo.perm.NairPerm p : org.fenlazo.perm.NairPerm.values()) {
                if (p.category == org.fenlazo.perm.NairPermCategory.CLAIM_ACTIONS) {
                    r.perms.setOverride(p.id, org.fenlazo.perm.TriState.DENY);
                }
            }
            return r;
        });

}

    /**
     * A player listed in neither map gets null. A mapped role id with no entry in roles also gives
     * null: a player mapped to "captain" with no "captain" role resolves to null, so callers must
     * handle null.
     */
    public Role getRole(UUID playerId) {
        if (playerId == null) return null;
        String rid = memberRole.get(playerId);
        if (rid == null) rid = members.get(playerId);
        if (rid == null) return null;
        return roles.get(rid);
    }

    /**
     * Looks up by id only, with no membership check; a null id gives null instead of querying the
     * map.
     */
    public Role getRoleById(String roleId) {
        if (roleId == null) return null;
        return roles.get(roleId);
    }
}
