/*
 * Decides, block by block, which blocks an explosion may destroy inside nation claims, when
 * explosion protection is enabled. The attacking nation and player are resolved once, either from
 * the exploder directly or from the ServerPlayer behind a primed TNT. For each affected block, the
 * chunk's claim owner is fetched through OpacBridge and mapped to a nation. A claimed block stays
 * in the explosion when the attacker's nation is at war with the owner, or when the attacking
 * player holds the explosives claim permission against that nation. Otherwise it is removed from
 * the affected list.
 */
package org.fenlazo.events;

import java.util.Iterator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.fenlazo.claim.ClaimOwnership;
import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.perm.ClaimPermKeys;
import org.fenlazo.perm.NairPerm;
import org.fenlazo.war.WarRecord;
import org.fenlazo.war.WarSavedData;
import org.fenlazo.war.WarStatus;

public final class ExplosionProtectionEvents {
    private static MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    /**
     * This returns null for any exploder that is neither a ServerPlayer nor a PrimedTnt whose
     * m_19749_ is a ServerPlayer. In that case the war exception never applies.
     */
    private static UUID resolveAttackerNation(MinecraftServer srv, NairSavedData data, Entity source){
        if(source == null) return null;
        if(source instanceof ServerPlayer sp) return data.getNationIdOf(sp.m_20148_());
        if(source instanceof PrimedTnt tnt){
            if(tnt.m_19749_() instanceof ServerPlayer tntOwner) return data.getNationIdOf(tntOwner.m_20148_());
        }
        return null;
    }

    private static ServerPlayer resolveAttackerPlayer(Entity source){
        if(source == null) return null;
        if(source instanceof ServerPlayer sp) return sp;
        if(source instanceof PrimedTnt tnt){
            if(tnt.m_19749_() instanceof ServerPlayer tntOwner) return tntOwner;
        }
        return null;
    }

    /**
     * The lookup works per chunk, so every block in one chunk gets the same answer. The result is
     * null when OpacBridge reports no claim owner.
     */
    private static Nation ownerNationAt(MinecraftServer srv, NairSavedData data, Level level, BlockPos pos){
        ChunkPos chunkPos = new ChunkPos(pos);
        UUID ownerId = OpacBridge.getClaimOwner(srv, level.m_46472_(), chunkPos.f_45578_, chunkPos.f_45579_);
        if(ownerId == null) return null;
        return ClaimOwnership.nationFromClaimOwner(data, ownerId);
    }

    private static boolean isWarEnemy(MinecraftServer srv, UUID ownerNation, UUID attackerNation){
        if(ownerNation == null || attackerNation == null) return false;
        // Only the owner nation's active war is consulted, and a returned record with status ENDED
        // still counts as no war.
        WarRecord war = WarSavedData.get(srv.m_129783_()).findActiveForNation(ownerNation);
        if(war == null) return false;
        if(war.status == WarStatus.ENDED) return false;
        return war.isEnemy(ownerNation, attackerNation);
    }

    @SubscribeEvent
    public void onDetonate(ExplosionEvent.Detonate e){
        if(!NairConfig.PROTECT_EXPLOSIONS.get()) return;
        Level level = e.getLevel();
        MinecraftServer srv = server();
        if(srv == null) return;
        NairSavedData data = NairSavedData.get(srv.m_129783_());
        UUID attackerNation = resolveAttackerNation(srv, data, e.getExplosion().getExploder());
        ServerPlayer attackerPlayer = resolveAttackerPlayer(e.getExplosion().getExploder());

        // The iterator's remove is used because removing from the list during a for-each loop
        // would throw a ConcurrentModificationException.
        Iterator<BlockPos> it = e.getAffectedBlocks().iterator();
        while(it.hasNext()){
            BlockPos pos = it.next();
            Nation ownerNation = ownerNationAt(srv, data, level, pos);
            // Unclaimed blocks, or blocks whose claim owner maps to no nation, are left in the
            // explosion.
            if(ownerNation == null) continue;

            if(attackerNation != null && isWarEnemy(srv, ownerNation.id, attackerNation)){
                continue;
            }

            // With no player behind the explosion, a claimed block in a non-war case always
            // reaches the removal below. A creeper blast on claimed land therefore leaves those
            // blocks intact.
            if(attackerPlayer != null){
                String cat = ClaimPermKeys.C_CLAIMS_EXPLOSIVES;
                String pid = ClaimPermKeys.explosivesDamagePermId();
                if(data.allowsAgainstNationKey(attackerPlayer, ownerNation, cat, pid, NairPerm.CLAIM_EXPLOSIONS.id)){
                    continue;
                }
            }

            it.remove();
        }
    }
}
