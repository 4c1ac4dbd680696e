package org.fenlazo.outpost;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.fenlazo.chat.ChatGate;
import org.fenlazo.claim.ClaimCost;
import org.fenlazo.claim.ClaimCostCalculator;
import org.fenlazo.claim.ClaimOwnership;
import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.perm.NairPerm;

/**
 * Outpost commands:
 * - /outpost list: List all outposts of the nation
 * - /outpost tp <name>: Teleport to a nation's outpost
 * - /outpost set <name>: Set the nation's outpost teleport location
 * - /outpost create <name>: Create an outpost at the current chunk (independent outpost type)
 * - /outpost convert <name>: Convert the player's own claimed chunk to an outpost
 */
public final class OutpostCommands {
    /**
     * word() arguments cannot contain spaces, so outpost names are single words.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("outpost")
                .then(Commands.m_82127_("list")
                        .executes(OutpostCommands::list)
                )
                .then(Commands.m_82127_("tp")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(OutpostCommands::tp)
                        )
                )
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(OutpostCommands::set)
                        )
                )
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(OutpostCommands::create)
                        )
                )
                .then(Commands.m_82127_("convert")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(OutpostCommands::convert)
                        )
                )
        );
    }

    /**
     * Any exception from the source lookup yields null, and every command then returns 0 without
     * sending a message.
     */
    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) {
        try { return ctx.getSource().m_81375_(); } catch (Exception e) { return null; }
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        MinecraftServer s = ctx.getSource().m_81377_();
        NairSavedData data = NairSavedData.get(s.m_129783_());
        Nation n = data.getNationOf(p.m_20148_());
        if (n == null) { ChatGate.send(p, Component.m_237113_("You are not in a nation.")); return 0; }
        OutpostSavedData osd = OutpostSavedData.get(s.m_129783_());
        List<Outpost> list = osd.getOutposts(n.id);
        if (list.isEmpty()) { ChatGate.send(p, Component.m_237113_("No outposts.")); return 1; }
        ChatGate.send(p, Component.m_237113_("Outposts:"));
        for (Outpost o : list) {
            ChatGate.send(p, Component.m_237113_("- " + o.name + " @ " + o.dimension.m_135782_() + " [" + o.chunkX + "," + o.chunkZ + "]"));
        }
        return 1;
    }

    private static int tp(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        return tell(p, teleport(ctx.getSource().m_81377_(), p, StringArgumentType.getString(ctx, "name")));
    }

    /**
     * What an outpost action did, or why it was refused. A null message means the action reports
     * for itself (the teleport's warmup messages).
     */
    public record Outcome(boolean ok, String message) {}

    private static Outcome no(String message) { return new Outcome(false, message); }

    private static int tell(ServerPlayer p, Outcome o) {
        if (o.message() != null) ChatGate.send(p, Component.m_237113_(o.message()));
        return o.ok() ? 1 : 0;
    }

    /** /outpost tp and the nation panel's teleport. */
    public static Outcome teleport(MinecraftServer s, ServerPlayer p, String name) {
        NairSavedData data = NairSavedData.get(s.m_129783_());
        Nation n = data.getNationOf(p.m_20148_());
        if (n == null) return no("You are not in a nation.");
        // Unlike set and convert, the leader gets no bypass here; OUTPOST_TP is required.
        if (!data.hasPerm(p, NairPerm.OUTPOST_TP)) return no("No permission to teleport to outposts.");
        OutpostSavedData osd = OutpostSavedData.get(s.m_129783_());
        Outpost o = osd.getOutpost(n.id, name);
        if (o == null) return no("Outpost not found: " + name);

        // Request delayed teleport
        OutpostTeleporter.request(s, p, n, o);
        return new Outcome(true, null);
    }

    private static int set(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        return tell(p, setTeleport(ctx.getSource().m_81377_(), p, StringArgumentType.getString(ctx, "name")));
    }

    /** /outpost set and the nation panel's Set button. */
    public static Outcome setTeleport(MinecraftServer s, ServerPlayer p, String name) {
        NairSavedData data = NairSavedData.get(s.m_129783_());
        Nation n = data.getNationOf(p.m_20148_());
        if (n == null) return no("You are not in a nation.");

        // Default: allow NATION_EDIT (or leader)
        if (!data.hasPerm(p, NairPerm.NATION_EDIT) && !p.m_20148_().equals(n.leader)) {
            return no("No permission to set outpost teleport.");
        }

        OutpostSavedData osd = OutpostSavedData.get(s.m_129783_());
        Outpost o = osd.getOutpost(n.id, name);
        if (o == null) return no("Outpost not found: " + name);

        ChunkPos cp = p.m_146902_();
        // Requires the same dimension and the outpost's own chunk, so a teleport point set here
        // always lies inside that chunk.
        if (!o.dimension.equals(p.m_9236_().m_46472_()) || o.chunkX != cp.f_45578_ || o.chunkZ != cp.f_45579_) {
            return no("You must stand in the outpost chunk to set its teleport point.");
        }

        // setOutpostTp marks the saved data as changed.
        osd.setOutpostTp(n.id, o.name, p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
        return new Outcome(true, "Outpost '" + o.name + "' teleport point set.");
    }

    private static int create(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        return tell(p, createOutpost(ctx.getSource().m_81377_(), p, StringArgumentType.getString(ctx, "name")));
    }

    /** /outpost create and the nation panel's Create outpost button. */
    public static Outcome createOutpost(MinecraftServer s, ServerPlayer p, String name) {
        NairSavedData data = NairSavedData.get(s.m_129783_());
        Nation n = data.getNationOf(p.m_20148_());
        if (n == null) return no("You are not in a nation.");

        // Reuses the claim purchase permission.
        if (!mayPurchase(data, p)) {
            return no("No permission to create outposts.");
        }

        OutpostSavedData osd = OutpostSavedData.get(s.m_129783_());
        if (osd.getOutpost(n.id, name) != null) return no("Outpost with that name already exists.");

        ChunkPos cp = p.m_146902_();

        // refuse if already claimed
        if (OpacBridge.getClaim(s, p.m_9236_().m_46472_(), cp.f_45578_, cp.f_45579_) != null) {
            return no("This chunk is already claimed.");
        }

        // Rule: if chunk can be claimed via regular rules (5x5 anchor OR within an outpost 3x3), then outpost creation is forbidden.
        boolean anchor = OutpostClaimHelper.ownsNearbyNonOutpostChunk5x5(s, n.id, n.leader, p.m_9236_().m_46472_(), osd, cp.f_45578_, cp.f_45579_);
        boolean withinOutpost3x3 = OutpostClaimHelper.isWithinAnyOutpost3x3(n.id, p.m_9236_().m_46472_(), osd, cp.f_45578_, cp.f_45579_);

        if (anchor || withinOutpost3x3) {
            return no("This chunk is eligible for a regular claim; outpost not required.");
        }

        // Must afford the cost computed by the claim calculator
        ClaimCost c = ClaimCostCalculator.calculate(s, n, p.m_9236_().m_46472_(), cp.f_45578_, cp.f_45579_);
        Outcome bought = buyChunk(s, p, data, n, c);
        if (!bought.ok()) return bought;

        // Create outpost entry with default teleport at current location.
        Outpost o = new Outpost(
                name,
                n.id,
                p.m_9236_().m_46472_(),
                cp.f_45578_,
                cp.f_45579_,
                p.m_20185_(), p.m_20186_(), p.m_20189_(),
                p.m_146908_(), p.m_146909_(),
                false,
                false,
                new HashSet<>()
        );
        osd.addOutpost(o);
        return new Outcome(true, "Outpost created: " + name + " (" + c.cost() + " points)");
    }

    /**
     * Spends the chunk's cost, claims the sender's chunk for the nation and counts it; shared by
     * outpost creation and the nation panel's regular claim.
     */
    public static Outcome buyChunk(MinecraftServer s, ServerPlayer p, NairSavedData data, Nation n, ClaimCost c) {
        ChunkPos cp = p.m_146902_();
        int cost = data.effectiveCost(c.cost());

        // Spending can still fail after this check, so its result is checked again below.
        if (!data.canAfford(n.id, cost)) {
            return no("Not enough nation points. Need " + cost + ".");
        }

        // Charge & claim single chunk
        if (cost > 0) {
            if (!data.spendNationPoints(n.id, cost)) {
                return no("Not enough nation points. Need " + cost + ".");
            }
        }

        // The claim is made under the nation UUID with subconfig 0, not under the player.
        boolean ok = OpacBridge.tryClaim(s, p.m_9236_().m_46472_(), n.id, 0, cp.f_45578_, cp.f_45579_);
        if (!ok) {
            // Refunds exactly what was spent, so a failed claim leaves the balance unchanged.
            if (cost > 0) data.addNationPoints(n.id, cost);
            return no("Failed to claim chunk (OPaC).");
        }
        // Incremented only after a successful claim.
        data.addNationClaimedChunk(n.id, 1);
        return new Outcome(true, "Claimed chunk (" + cost + " points).");
    }

    private static int convert(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        return tell(p, convertToOutpost(ctx.getSource().m_81377_(), p, StringArgumentType.getString(ctx, "name")));
    }

    /** /outpost convert and the nation panel's Convert to outpost button. */
    public static Outcome convertToOutpost(MinecraftServer s, ServerPlayer p, String name) {
        NairSavedData data = NairSavedData.get(s.m_129783_());
        Nation n = data.getNationOf(p.m_20148_());
        if (n == null) return no("You are not in a nation.");

        // Leader or NATION_EDIT.
        if (!p.m_20148_().equals(n.leader) && !data.hasPerm(p, NairPerm.NATION_EDIT)) {
            return no("No permission to convert to outpost.");
        }

        OutpostSavedData osd = OutpostSavedData.get(s.m_129783_());
        if (osd.getOutpost(n.id, name) != null) return no("Outpost with that name already exists.");

        ChunkPos cp = p.m_146902_();
        // Convert charges nothing and makes no claim. The chunk must already belong to the nation,
        // and the claimed-chunk counter is left as it is.
        UUID owner = OpacBridge.getClaimOwner(s, p.m_9236_().m_46472_(), cp.f_45578_, cp.f_45579_);
        if (owner == null || !ClaimOwnership.isOurs(n, owner)) {
            return no("You must stand in one of your claimed chunks to convert it.");
        }

        // If already outpost-marked, refuse.
        if (osd.findOutpostAt(n.id, p.m_9236_().m_46472_(), cp.f_45578_, cp.f_45579_) != null) {
            return no("This chunk is already an outpost.");
        }

        // The same 3x3 rule the claim preview applies.
        if (NairConfig.OUTPOST_CONVERT_REQUIRES_FULL_3X3.get()
                && !OutpostClaimHelper.ownsFull3x3(s, n.id, n.leader, p.m_9236_().m_46472_(), cp.f_45578_, cp.f_45579_)) {
            return no("Your nation must own the full 3x3 around this chunk to convert it.");
        }

        // Create outpost
        Outpost o = new Outpost(
                name,
                n.id,
                p.m_9236_().m_46472_(),
                cp.f_45578_,
                cp.f_45579_,
                p.m_20185_(), p.m_20186_(), p.m_20189_(),
                p.m_146908_(), p.m_146909_(),
                false,
                false,
                new HashSet<>()
        );
        osd.addOutpost(o);

        return new Outcome(true, "Converted to outpost: " + name);
    }

    /** Buying land or outposts needs CLAIM_PURCHASE while claims.requirePurchasePerm is on. */
    public static boolean mayPurchase(NairSavedData data, ServerPlayer p) {
        return !NairConfigAccessor.requirePurchasePerm() || data.hasPerm(p, NairPerm.CLAIM_PURCHASE);
    }

    private static final class NairConfigAccessor {
        // Defaults to requiring the permission if the config can't be read.
        static boolean requirePurchasePerm() {
            // Unboxing a null value throws too, so a missing or unreadable setting falls back to
            // requiring the permission.
            try { return NairConfig.REQUIRE_PURCHASE_PERM.get(); } catch (Throwable t) { return true; }
        }
    }
}
