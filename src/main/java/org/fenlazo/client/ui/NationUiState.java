/*
 * Describes the player's nation for the client UI, with its members, pending applicants, allies,
 * enemies, incoming ally requests, roles and points. The latest state is kept in a volatile static
 * slot.
 */
package org.fenlazo.client.ui;

import java.util.List;

import javax.annotation.Nullable;

import org.fenlazo.perm.PermissionProfile;

public record NationUiState(
        String nationId,
        String name,
        String abbr,
        int color,
        String leaderId,
        List<Member> members,
        List<Pending> pending,
        List<NationRef> allies,
        List<NationRef> enemies,
        List<NationRef> pendingAllyRequests,
        List<RoleDef> roles,
        boolean applicationsEnabled,
        long points
) {

    public record Member(String playerId, String playerName, String roleId) {}

    public record Pending(String playerId, String playerName) {}

    public record NationRef(String nationId, String name, String abbr, int color) {}

    public record RoleDef(String id, String displayName, int roleColor, int rank, PermissionProfile perms) {}

    @Nullable
    private static volatile NationUiState CURRENT;

    /**
     * The record's lists are stored as given, with no copy. Passing null clears the state, so
     * get() then returns null.
     */
    public static void set(@Nullable NationUiState s) {
        CURRENT = s;
    }

    @Nullable
    public static NationUiState get() {
        return CURRENT;
    }
}
