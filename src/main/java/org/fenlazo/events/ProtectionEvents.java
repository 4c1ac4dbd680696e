package org.fenlazo.events;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.fenlazo.chat.ChatGate;
import org.fenlazo.claim.ClaimOwnership;
import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.perm.ClaimPermKeys;
import org.fenlazo.perm.NairPerm;
import org.fenlazo.ship.ShipPerms;
import org.fenlazo.war.WarService;

/**
 * Keeps players out of other nations' land: breaking, placing, using blocks and touching entities.
 * Explosions are ExplosionProtectionEvents' job. A refused action is canceled and the player told
 * why.
 */
public final class ProtectionEvents {

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent e) {
        if (!NairConfig.PROTECT_BREAK.get()) return;
        if (!(e.getPlayer() instanceof ServerPlayer sp) || !(e.getLevel() instanceof ServerLevel level)) return;
        BlockState st = e.getState();
        refuse(e, sp, check(sp, level, e.getPos(), ClaimPermKeys.breakCategory(level, e.getPos(), st), ClaimPermKeys.breakPermId(st), NairPerm.CLAIM_BREAK));
    }

    @SubscribeEvent
    public void onPlace(BlockEvent.EntityPlaceEvent e) {
        if (!NairConfig.PROTECT_PLACE.get()) return;
        if (!(e.getEntity() instanceof ServerPlayer sp) || !(e.getLevel() instanceof ServerLevel level)) return;
        BlockState st = e.getPlacedBlock();
        refuse(e, sp, check(sp, level, e.getPos(), ClaimPermKeys.placeCategory(level, e.getPos(), st), ClaimPermKeys.placePermId(st), NairPerm.CLAIM_PLACE));
    }

    @SubscribeEvent
    public void onUse(PlayerInteractEvent.RightClickBlock e) {
        if (!NairConfig.PROTECT_INTERACT.get()) return;
        if (!(e.getEntity() instanceof ServerPlayer sp) || !(e.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = e.getPos();
        ClaimPermKeys.Decision d = ClaimPermKeys.useDecision(level, pos);
        String refusal = check(sp, level, pos, d.categoryId(), d.permId(), d.legacy());
        if (refusal == null && d.isContainer()) {
            // Viewing is allowed. When editing is not, the container opens read-only: the guard
            // puts back anything taken or added.
            BlockState st = level.m_8055_(pos);
            if (check(sp, level, pos, ClaimPermKeys.containerEditCategory(level, pos, st), ClaimPermKeys.containerEditPermId(st), NairPerm.CLAIM_CONTAINER) != null) {
                ContainerReadOnlyGuardEvents.notePendingOpen(sp, level, pos);
            }
        }
        refuse(e, sp, refusal);
    }

    @SubscribeEvent
    public void onAttack(AttackEntityEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) refuse(e, sp, checkEntity(sp, e.getTarget()));
    }

    @SubscribeEvent
    public void onEntityUse(PlayerInteractEvent.EntityInteract e) {
        if (e.getEntity() instanceof ServerPlayer sp) refuse(e, sp, checkEntity(sp, e.getTarget()));
    }

    private static String checkEntity(ServerPlayer sp, Entity target) {
        if (!NairConfig.PROTECT_ENTITIES.get()) return null;
        if (target == null || !(target.m_9236_() instanceof ServerLevel level)) return null;
        return check(sp, level, target.m_20183_(), null, null, NairPerm.CLAIM_ENTITY);
    }

    private static void refuse(Event e, ServerPlayer sp, String refusal) {
        if (refusal == null) return;
        e.setCanceled(true);
        ChatGate.send(sp, Component.m_237113_(refusal));
    }

    /**
     * Null when the action is allowed, else the reason. The ship's group permissions decide on a
     * claimed ship; on land, an unclaimed chunk and a war enemy of the owner are allowed, and
     * otherwise the owner's roles decide (by category and perm id, or by the legacy perm alone
     * when no category is given).
     */
    private static String check(ServerPlayer actor, ServerLevel level, BlockPos pos, String categoryId, String permId, NairPerm legacy) {
        MinecraftServer server = level.m_7654_();
        NairSavedData data = NairSavedData.get(server.m_129783_());

        Boolean ship = ShipPerms.check(actor, level, pos, data, legacy);
        if (ship != null) return ship ? null : "Nope. This ship's crew rules don't allow that (" + legacy.id + ").";

        ChunkPos cp = new ChunkPos(pos);
        UUID claimOwner = OpacBridge.getClaimOwner(server, level.m_46472_(), cp.f_45578_, cp.f_45579_);
        Nation owner = ClaimOwnership.nationFromClaimOwner(data, claimOwner);
        if (owner == null) return null;

        if (WarService.warBypassesClaimAction(server, owner.id, data.getNationIdOf(actor.m_20148_()), legacy)) return null;

        boolean allowed = categoryId == null
                ? data.allowsAgainstNation(actor, owner, legacy)
                : data.allowsAgainstNationKey(actor, owner, categoryId, permId, legacy.id);
        return allowed ? null : "Nope. This land belongs to " + owner.name + " (" + legacy.id + ").";
    }
}
