/*
 * Lets a player view a block container while undoing any change they make to it. Other code must
 * call notePendingOpen just before the menu opens. The next open event for that player consumes
 * the note and, if the note is recent and from the same level, snapshots every slot along with the
 * open menu object. At the END phase of each player tick, the container is compared with the
 * snapshot, and any difference is written back. Both static maps are keyed by player UUID and are
 * cleared for that player by any close event.
 */
package org.fenlazo.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.fenlazo.chat.ChatGate;

public final class ContainerReadOnlyGuardEvents {
    public static record Pending(ServerLevel level, BlockPos pos, long gameTime) {}
    public static record Active(ServerLevel level, BlockPos pos, Object menuRef, List<ItemStack> snapshot) {}

    /**
     * An entry lives from notePendingOpen until that player's next open or close event, whichever
     * comes first.
     */
    private static final Map<UUID, Pending> pending = new HashMap<>();
    private static final Map<UUID, Active> active = new HashMap<>();

    public static void notePendingOpen(ServerPlayer p, ServerLevel level, BlockPos pos){
        if(p == null || level == null || pos == null) return;
        pending.put(p.m_20148_(), new Pending(level, pos.m_7949_(), level.m_46467_()));
    }

    @SubscribeEvent
    public void onOpen(PlayerContainerEvent.Open e){
        if(!(e.getEntity() instanceof ServerPlayer p)) return;
        Pending pendingEntry = pending.remove(p.m_20148_());
        if(pendingEntry == null) return;
        if(pendingEntry.level != p.m_9236_()) return;
        // The note expires after 40 game-time units. For example, a note at time 1000 still works
        // for an open at 1040 but not at 1041.
        if(p.m_9236_().m_46467_() - pendingEntry.gameTime > 40) return;

        BlockEntity blockEntity = pendingEntry.level.m_7702_(pendingEntry.pos);
        if(!(blockEntity instanceof Container container)) return;

        List<ItemStack> snapshot = new ArrayList<>(container.m_6643_());
        for(int i = 0; i < container.m_6643_(); i++){
            snapshot.add(container.m_8020_(i).m_41777_());
        }
        active.put(p.m_20148_(), new Active(pendingEntry.level, pendingEntry.pos, p.f_36096_, snapshot));
        ChatGate.send(p, Component.m_237113_("View-only container: editing is blocked."));
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent e){
        if(e.phase != TickEvent.Phase.END) return;
        if(!(e.player instanceof ServerPlayer p)) return;
        Active activeEntry = active.get(p.m_20148_());
        if(activeEntry == null) return;
        // The open menu is matched by identity. Once the player is in any other menu, tracking
        // stops without a check.
        if(p.f_36096_ != activeEntry.menuRef){
            active.remove(p.m_20148_());
            return;
        }

        BlockEntity blockEntity = activeEntry.level.m_7702_(activeEntry.pos);
        if(!(blockEntity instanceof Container container)){
            active.remove(p.m_20148_());
            return;
        }

        boolean changed = false;
        // Only slots present in both the container and the snapshot are compared or restored.
        int n = Math.min(container.m_6643_(), activeEntry.snapshot.size());
        for(int i = 0; i < n; i++){
            // A slot counts as changed if m_150942_ reports a mismatch or if the stack counts
            // differ. This catches a stack that was only partly taken.
            if(!ItemStack.m_150942_(container.m_8020_(i), activeEntry.snapshot.get(i)) || container.m_8020_(i).m_41613_() != activeEntry.snapshot.get(i).m_41613_()){
                changed = true;
                break;
            }
        }
        if(!changed) return;

        // Each snapshot stack is written back by way of m_41777_, so the stored snapshot is never
        // placed into the container itself.
        for(int i = 0; i < n; i++){
            container.m_6836_(i, activeEntry.snapshot.get(i).m_41777_());
        }
        p.m_6915_();
        ChatGate.send(p, Component.m_237113_("Nope. You can view, but you can't edit that container here."));
        // After one revert the entry is removed, so later ticks in the same menu skip this player.
        active.remove(p.m_20148_());
    }

    @SubscribeEvent
    public void onClose(PlayerContainerEvent.Close e){
        if(!(e.getEntity() instanceof ServerPlayer p)) return;
        active.remove(p.m_20148_());
        pending.remove(p.m_20148_());
    }
}
