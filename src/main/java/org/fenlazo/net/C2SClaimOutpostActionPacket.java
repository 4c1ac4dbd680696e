/*
 * Decodes a Claims-tab action from the client, runs it on the server thread and reports the result
 * in chat and as panel feedback. CLAIM_BUY and UNCLAIM work on the chunk the server sees the
 * sender in. The five outpost actions need a non-blank name; four hand off to OutpostCommands, and
 * setting the capital is done here. Every branch yields an Outcome, whose ok flag sets the
 * feedback's error state and display time.
 */
package org.fenlazo.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.chat.ChatGate;
import org.fenlazo.claim.ClaimCostCalculator;
import org.fenlazo.claim.ClaimOwnership;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.outpost.Outpost;
import org.fenlazo.outpost.OutpostClaimHelper;
import org.fenlazo.outpost.OutpostCommands;
import org.fenlazo.outpost.OutpostCommands.Outcome;
import org.fenlazo.outpost.OutpostSavedData;
import org.fenlazo.perm.NairPerm;

/**
 * Claims tab actions on the sender's current chunk (the server-side position) and on the nation's
 * outposts by name. The name is null for the two claim actions.
 */
public record C2SClaimOutpostActionPacket(Action action, String name) {
    public enum Action {
        CLAIM_BUY,
        UNCLAIM,
        OUTPOST_CREATE,
        OUTPOST_CONVERT,
        OUTPOST_SET_TP,
        OUTPOST_SET_CAPITAL,
        OUTPOST_TP
    }

    /**
     * A null name is written as an empty string of at most 64 characters, and decode turns an
     * empty string back into null, so an empty name and a missing one arrive the same way.
     */
    public static void encode(C2SClaimOutpostActionPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.m_130072_(msg.name == null ? "" : msg.name, 64);
    }

    public static C2SClaimOutpostActionPacket decode(FriendlyByteBuf buf) {
        Action action = buf.m_130066_(Action.class);
        String name = buf.m_130136_(64);
        return new C2SClaimOutpostActionPacket(action, name.isEmpty() ? null : name);
    }

    public static void handle(C2SClaimOutpostActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The work is queued for the server thread, while setPacketHandled below runs at once,
        // before that work has run.
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            // A packet with no sending player is dropped without any feedback.
            if (sp == null) return;
            MinecraftServer server = sp.f_8924_;
            Outcome o = switch (msg.action) {
                case CLAIM_BUY -> buy(server, sp);
                case UNCLAIM -> unclaim(server, sp);
                default -> {
                    // This is checked before trimming, so a name of only spaces is refused rather
                    // than passed on as an empty name.
                    if (msg.name == null || msg.name.isBlank()) yield new Outcome(false, "Outpost name required.");
                    String name = msg.name.trim();
                    yield switch (msg.action) {
                        case OUTPOST_CREATE -> OutpostCommands.createOutpost(server, sp, name);
                        case OUTPOST_CONVERT -> OutpostCommands.convertToOutpost(server, sp, name);
                        case OUTPOST_SET_TP -> OutpostCommands.setTeleport(server, sp, name);
                        case OUTPOST_TP -> OutpostCommands.teleport(server, sp, name);
                        // Only OUTPOST_SET_CAPITAL reaches this default, because the outer switch
                        // already took CLAIM_BUY and UNCLAIM.
                        default -> setCapital(server, sp, name);
                    };
                }
            };
            // A teleport tells its own progress in chat; the panel still gets a line.
            String text = o.message() == null ? "Teleport requested: " + msg.name : o.message();
            // Chat is skipped when the message is null, so only the panel gets the fallback line.
            if (o.message() != null) ChatGate.send(sp, Component.m_237113_(text));
            // The error flag is the inverse of ok; failures stay up for 6000 ms and successes for
            // 4500 ms.
            NairNet.sendTo(sp, new S2CUiFeedbackPacket(text, !o.ok(), o.ok() ? 4500L : 6000L));
        });
        c.setPacketHandled(true);
    }

    /** A regular claim, eligible exactly as the claim preview says: unclaimed, and next to the nation's land or inside an outpost's 3x3. */
    private static Outcome buy(MinecraftServer server, ServerPlayer sp) {
        NairSavedData data = NairSavedData.get(server.m_129783_());
        Nation n = data.getNationOf(sp.m_20148_());
        if (n == null) return new Outcome(false, "You are not in a nation.");
        // The permission is checked before the chunk, so a player without the right is refused
        // even on an eligible chunk.
        if (!OutpostCommands.mayPurchase(data, sp)) return new Outcome(false, "No permission to buy land.");

        ResourceKey<Level> dim = sp.m_9236_().m_46472_();
        int cx = sp.m_146902_().f_45578_;
        int cz = sp.m_146902_().f_45579_;
        // Any owner blocks the purchase, including the sender's own nation.
        if (OpacBridge.getClaimOwner(server, dim, cx, cz) != null) return new Outcome(false, "This chunk is already claimed.");

        OutpostSavedData osd = OutpostSavedData.get(server.m_129783_());
        if (!OutpostClaimHelper.ownsNearbyNonOutpostChunk5x5(server, n.id, n.leader, dim, osd, cx, cz)
                && !OutpostClaimHelper.isWithinAnyOutpost3x3(n.id, dim, osd, cx, cz)) {
            return new Outcome(false, "Not eligible: claim within 5x5 of your land or within 3x3 of an outpost.");
        }
        // The price comes from ClaimCostCalculator for this nation and chunk, and buyChunk
        // produces the final Outcome.
        return OutpostCommands.buyChunk(server, sp, data, n, ClaimCostCalculator.calculate(server, n, dim, cx, cz));
    }

    /** Gives up the nation's chunk; an outpost centred here goes with it, but never the capital. */
    private static Outcome unclaim(MinecraftServer server, ServerPlayer sp) {
        NairSavedData data = NairSavedData.get(server.m_129783_());
        Nation n = data.getNationOf(sp.m_20148_());
        if (n == null) return new Outcome(false, "You are not in a nation.");

        ResourceKey<Level> dim = sp.m_9236_().m_46472_();
        int cx = sp.m_146902_().f_45578_;
        int cz = sp.m_146902_().f_45579_;
        UUID owner = OpacBridge.getClaimOwner(server, dim, cx, cz);
        // isOurs accepts only the nation id or the leader's UUID as owner, so a chunk owned under
        // another member's UUID is reported as not the nation's.
        if (owner == null || !ClaimOwnership.isOurs(n, owner)) return new Outcome(false, "This chunk isn't your nation's.");
        // Ownership is checked before permission, so a player without the right who stands on
        // foreign land is told the chunk isn't theirs.
        if (!data.hasPerm(sp, NairPerm.CLAIM_UNCLAIM)) return new Outcome(false, "No permission to unclaim land.");

        OutpostSavedData osd = OutpostSavedData.get(server.m_129783_());
        Outpost outpost = osd.findOutpostAt(n.id, dim, cx, cz);
        if (outpost != null) {
            if (!data.hasPerm(sp, NairPerm.OUTPOST_REMOVE)) return new Outcome(false, "No permission to remove the outpost here.");
            // A false return from removeOutpost is reported as the capital case; the outpost then
            // stays and nothing is unclaimed.
            if (!osd.removeOutpost(n.id, outpost.name)) return new Outcome(false, "This is your capital; it can't be unclaimed.");
        }
        // The outpost has already been removed, so when the OPaC unclaim fails it is added back to
        // keep outposts and claims matched.
        if (!OpacBridge.tryUnclaim(server, dim, owner, 0, cx, cz)) {
            if (outpost != null) osd.addOutpost(outpost);
            return new Outcome(false, "Failed to unclaim chunk (OPaC).");
        }
        // The nation's chunk count drops by one only after OPaC has confirmed the unclaim.
        data.addNationClaimedChunk(n.id, -1);
        return new Outcome(true, outpost == null ? "Unclaimed chunk." : "Unclaimed chunk and removed outpost " + outpost.name + ".");
    }

    private static Outcome setCapital(MinecraftServer server, ServerPlayer sp, String name) {
        NairSavedData data = NairSavedData.get(server.m_129783_());
        Nation n = data.getNationOf(sp.m_20148_());
        if (n == null) return new Outcome(false, "You are not in a nation.");
        // The leader may always set the capital; any other member needs OUTPOST_SET_CAPITAL.
        if (!sp.m_20148_().equals(n.leader) && !data.hasPerm(sp, NairPerm.OUTPOST_SET_CAPITAL)) {
            return new Outcome(false, "No permission to set the capital.");
        }
        OutpostSavedData osd = OutpostSavedData.get(server.m_129783_());
        Outpost o = osd.getOutpost(n.id, name);
        if (o == null) return new Outcome(false, "Outpost not found: " + name);
        // This is an identity comparison: the capital counts as already set only when getCapital
        // returns the same Outpost instance.
        if (osd.getCapital(n.id) == o) return new Outcome(false, "'" + o.name + "' is already the capital.");
        // The capital is set by the stored name o.name, not by the trimmed input.
        osd.setCapital(n.id, o.name);
        return new Outcome(true, "'" + o.name + "' is now the capital.");
    }
}
