/*
 * Block that, when placed by a player on the server, claims the ship under it for that player's
 * nation, and whose removal can release the claim. Placement checks run in a fixed order: nation
 * membership, the nation record, Valkyrien Skies being loaded, SHIP_CLAIM permission, a ship at
 * the position, and the ship not being claimed yet. Some failures call m_46961_ on the position
 * and others leave the block in place. After a claim it opens ShipControlMenu for the ship. With
 * AUTOMATION_AUTO_REGISTER, it also trusts fake players standing on the same ship.
 */
package org.fenlazo.vs;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Block that can claim a Valkyrien Skies ship at its location. */
public class NationShipControlBlock extends Block {
    public NationShipControlBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        // Client-side calls and non-player placers return here, so such placements claim nothing.
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!(placer instanceof ServerPlayer sp)) return;

        // Must be in a nation
        org.fenlazo.data.NairSavedData data = org.fenlazo.data.NairSavedData.get(serverLevel.m_7654_());
        java.util.UUID nationId = data.getNationIdOf(sp.m_20148_());
        if (nationId == null) {
            sp.m_5661_(Component.m_237113_("[NAIR] You must be in a nation to use this."), false);
            serverLevel.m_46961_(pos, true);
            return;
        }
        org.fenlazo.data.Nation nation = data.getNation(nationId);
        if (nation == null) {
            sp.m_5661_(Component.m_237113_("[NAIR] Nation data missing."), false);
            serverLevel.m_46961_(pos, true);
            return;
        }

        // Need VS installed, otherwise this block is pointless
        if (!net.minecraftforge.fml.ModList.get().isLoaded("valkyrienskies")) {
            sp.m_5661_(Component.m_237113_("[NAIR] Valkyrien Skies not installed; this block is just decorative."), false);
            return;
        }

        // Need permission SHIP_CLAIM
        if (!data.hasPerm(sp, org.fenlazo.perm.NairPerm.SHIP_CLAIM)) {
            sp.m_5661_(Component.m_237113_("[NAIR] You don't have permission to claim ships."), false);
            serverLevel.m_46961_(pos, true);
            return;
        }

        var shipId = org.fenlazo.vs.VsCompat.tryGetShipId(serverLevel, pos);
        // No ship found: the block stays and no m_46961_ call is made.
        if (shipId == null) {
            sp.m_5661_(Component.m_237113_("[NAIR] Couldn't find a ship at this block position."), false);
            return;
        }

        // Prevent claiming an already-claimed ship
        var shipData = org.fenlazo.ship.ShipClaimSavedData.get(serverLevel.m_7654_());
        if (shipData.isClaimed(shipId)) {
            sp.m_5661_(Component.m_237113_("[NAIR] This ship is already claimed."), false);
            serverLevel.m_46961_(pos, true);
            return;
        }

        // The claim records nation, claiming player, level and position; that position is what
        // onRemove later compares against claim.controlPos.
        shipData.claimShip(serverLevel.m_7654_(), shipId, nationId, sp.m_20148_(), serverLevel, pos);
        shipData.m_77762_();
        sp.m_5661_(Component.m_237113_("[NAIR] Ship claimed. shipId=" + shipId), false);

        // Open the ship-permission UI
        net.minecraftforge.network.NetworkHooks.openScreen(sp,
                new org.fenlazo.ship.ui.ShipControlMenu.Provider(shipId, pos),
                buf -> {
                    buf.writeLong(shipId);
                    buf.m_130064_(pos);
                });

        // Optional: automation adopt any fake players currently on this ship (same shipId)
        if (!data.hasPerm(sp, org.fenlazo.perm.NairPerm.AUTOMATION_AUTO_REGISTER)) return;

        // Adopted fake players get role "crew" when the nation defines it, otherwise "member".
        String roleId = nation.roles.containsKey("crew") ? "crew" : "member";
        int adopted = 0;
        for (ServerPlayer online : serverLevel.m_7654_().m_6846_().m_11314_()) {
            if (online instanceof net.minecraftforge.common.util.FakePlayer fp) {
                // Compared with equals because both are boxed Longs; == would compare object
                // identity.
                Long fpShip = org.fenlazo.vs.VsCompat.tryGetShipId(serverLevel, fp.m_20183_());
                if (fpShip != null && fpShip.equals(shipId)) {
                    nation.automation.trustUuid(fp.m_20148_(), roleId);
                    adopted++;
                }
            }
        }
        // m_77762_ on the nation data runs only when at least one fake player was trusted.
        if (adopted > 0) {
            data.m_77762_();
            sp.m_5661_(Component.m_237113_("[NAIR] Adopted " + adopted + " fake player(s) into role '" + roleId + "'."), false);
        } else {
            sp.m_5661_(Component.m_237113_("[NAIR] No fake players detected on this ship right now."), false);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        super.m_6810_(state, level, pos, newState, isMoving);
        if (level.f_46443_) return;

        if (!(level instanceof ServerLevel serverLevel)) return;

        // Only react when the block itself is replaced, not on mere state changes.
        if (state.m_60734_() == newState.m_60734_()) return;
        // Without Valkyrien Skies no ship lookup is tried, so the claim data is left untouched.
        if (!net.minecraftforge.fml.ModList.get().isLoaded("valkyrienskies")) return;

        // Resolve the ship managing this position.
        var shipId = org.fenlazo.vs.VsCompat.tryGetShipId(serverLevel, pos);
        if (shipId == null) {
            // Fallback: remove controlPos binding if it matches pos
            var data = org.fenlazo.ship.ShipClaimSavedData.get(serverLevel.m_7654_());
            // With no ship resolved, only the position is handed over, so onControlBlockRemoved
            // works from pos alone.
            data.onControlBlockRemoved(serverLevel.m_7654_(), serverLevel, pos);
        } else {
            var data = org.fenlazo.ship.ShipClaimSavedData.get(serverLevel.m_7654_());
            // A ship was found. Its whole claim is released only when this block was the ship's
            // control block, so a refused placement elsewhere on the ship leaves the claim alone.
            var claim = data.getClaim(shipId);
            if (claim != null && pos.equals(claim.controlPos)) data.unclaimShip(serverLevel.m_7654_(), shipId, false);
        }
    }

}
