/*
 * Decides a player's permission for a block on a claimed ship, returning null when ship rules do
 * not apply. The checks run in a fixed order: an enemy in an active war is allowed outright, then
 * a role assigned on the ship decides if it sets the permission, then the actor's access group is
 * resolved and that group's profile decides. A permission the chosen profile leaves unset counts
 * as denied.
 */
package org.fenlazo.ship;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.ModList;

import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.perm.NairPerm;
import org.fenlazo.perm.PermissionProfile;
import org.fenlazo.vs.VsCompat;
import org.fenlazo.war.WarRecord;
import org.fenlazo.war.WarSavedData;
import org.fenlazo.war.WarStatus;

public final class ShipPerms {
    private ShipPerms() {}

    /**
     * Null means "not a ship decision": missing arguments, Valkyrie Skies not loaded, a block that
     * is not on a ship, or an unclaimed ship; callers must handle that separately from false.
     */
    public static Boolean check(ServerPlayer actor, ServerLevel level, BlockPos pos, NairSavedData data, NairPerm perm) {
        if (actor == null || level == null || pos == null || data == null || perm == null) return null;
        if (!ModList.get().isLoaded("valkyrienskies")) return null;

        Long shipId = VsCompat.tryGetShipId(level, pos);
        if (shipId == null) return null;

        MinecraftServer server = level.m_7654_();
        if (server == null) return null;
        ShipClaimSavedData ships = ShipClaimSavedData.get(server);
        ShipClaim claim = ships.getClaim(shipId);
        if (claim == null || claim.nationId == null) return null;

        UUID actorNation = data.getNationIdOf(actor.m_20148_());
        if (actorNation != null && warBypass(server, claim.nationId, actorNation)) {
            return true;
        }

        // A role only decides when it sets this permission; otherwise evaluation continues to the
        // group profile instead of denying.
        String shipRoleId = claim.assignedRoles.get(actor.m_20148_());
        if (shipRoleId != null && !shipRoleId.isEmpty()) {
            ShipRole sr = claim.getRoleById(shipRoleId);
            if (sr != null && sr.perms.has(perm)) {
                return sr.perms.allows(perm);
            }
        }

        boolean fakeTrusted = false;
        // A fake player counts as a nation member when the owning nation's automation gives it a
        // role, by its UUID or by its profile name as a trusted key.
        if (actor instanceof FakePlayer) {
            Nation owner = data.getNation(claim.nationId);
            if (owner != null) {
                fakeTrusted = owner.automation.getRoleFor(actor.m_20148_(), actor.m_36316_().getName()) != null;
            }
        }

        ShipAccessGroup group = resolveGroup(server, data, claim.nationId, actorNation, fakeTrusted);
        PermissionProfile prof = claim.profileForGroup(group);
        // An unset permission is an explicit FALSE here, not null, so claimed ships deny by
        // default.
        return prof.has(perm) ? Boolean.valueOf(prof.allows(perm)) : Boolean.FALSE;
    }

    /**
     * Checks in this order: owner nation missing, then trusted fake player or the same nation as
     * NATION, then the sides of the owner's active war, then the general enemy relation, and
     * EVERYONE otherwise.
     */
    private static ShipAccessGroup resolveGroup(MinecraftServer server, NairSavedData data, UUID ownerNation, UUID actorNation, boolean fakeTrusted) {
        if (ownerNation == null) return ShipAccessGroup.EVERYONE;
        if (fakeTrusted) return ShipAccessGroup.NATION;
        if (actorNation != null && actorNation.equals(ownerNation)) return ShipAccessGroup.NATION;

        if (actorNation != null) {
            WarRecord w = WarSavedData.get(server.m_129783_()).findActiveForNation(ownerNation);
            if (w != null && w.status == WarStatus.ACTIVE && w.contains(actorNation)) {
                if (w.isEnemy(ownerNation, actorNation)) return ShipAccessGroup.ENEMY;
                String a = w.getSideOf(ownerNation);
                String b = w.getSideOf(actorNation);
                // Two nations on the same side of the owner's active war count as allies, for
                // example an actor on the owner's side.
                if (a != null && a.equals(b)) return ShipAccessGroup.ALLY;
            }
        }

        if (actorNation != null && data.isEnemy(ownerNation, actorNation)) return ShipAccessGroup.ENEMY;
        return ShipAccessGroup.EVERYONE;
    }

    /**
     * True only when the owner is in an active war that includes the viewer's nation as an enemy;
     * any exception counts as no bypass.
     */
    private static boolean warBypass(MinecraftServer server, UUID ownerNationId, UUID viewerNationId) {
        try {
            if (server == null || ownerNationId == null || viewerNationId == null) return false;
            WarRecord w = WarSavedData.get(server.m_129783_()).findActiveForNation(ownerNationId);
            if (w == null || w.status != WarStatus.ACTIVE) return false;
            if (!w.contains(viewerNationId)) return false;
            return w.isEnemy(ownerNationId, viewerNationId);
        } catch (Throwable ignored) {}
        return false;
    }
}
