/*
 * Carries out the nation-screen buttons on the server: creating, leaving and disbanding a nation,
 * toggling applications, approving or denying join requests, kicking members and surrendering a
 * war. The packet holds an action and two optional strings of up to 128 characters, read in the
 * same order they are written. handle queues its work and, for each action, checks leadership or a
 * permission before calling NairSavedData or WarService, then resyncs teams. Creation also picks a
 * unique tag, may claim the current chunk as a capital outpost, sends feedback toasts, and ends
 * with a refreshed UI state.
 */
package org.fenlazo.net;

import java.util.HashSet;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.claim.ClaimCost;
import org.fenlazo.claim.ClaimCostCalculator;
import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.outpost.Outpost;
import org.fenlazo.outpost.OutpostSavedData;
import org.fenlazo.perm.NairPerm;
import org.fenlazo.util.AbbreviationUtil;
import org.fenlazo.util.ColorUtil;
import org.fenlazo.util.TimeFormatUtil;
import org.fenlazo.visuals.NationTeams;
import org.fenlazo.war.WarService;

/**
 * For CREATE_NATION, primary is the name and secondary the tag. For TOGGLE_APPLICATIONS, primary
 * is "true" or something else. For APPROVE_JOIN, DENY_JOIN and KICK_MEMBER, primary is a player
 * UUID string.
 */
public final class C2SNationUiActionPacket {

    public enum Action {
        CREATE_NATION,
        LEAVE_NATION,
        DISBAND_NATION,
        TOGGLE_APPLICATIONS,
        APPROVE_JOIN,
        DENY_JOIN,
        WAR_SURRENDER,
        KICK_MEMBER
    }

    public final Action action;
    public final String primary;
    public final String secondary;

    public C2SNationUiActionPacket(Action action, String primary, String secondary) {
        this.action = action;
        this.primary = primary;
        this.secondary = secondary;
    }

    public static void encode(C2SNationUiActionPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.m_130072_(msg.primary == null ? "" : msg.primary, 128);
        // Both caps must match decode, which turns an empty string back into null.
        buf.m_130072_(msg.secondary == null ? "" : msg.secondary, 128);
    }

    public static C2SNationUiActionPacket decode(FriendlyByteBuf buf) {
        Action act = buf.m_130066_(Action.class);
        String primary = buf.m_130136_(128);
        String secondary = buf.m_130136_(128);
        if (primary.isEmpty()) primary = null;
        if (secondary.isEmpty()) secondary = null;
        return new C2SNationUiActionPacket(act, primary, secondary);
    }

    /**
     * The base tag comes from the clamped user input, else a suggestion from the name, else a
     * random 3-character tag. Up to 50 candidates are tried. Attempt 0 is the base. Attempts 1–9
     * append the digit when the base is shorter than 5, so "ABC" tries "ABC1" to "ABC9". All later
     * attempts use random tags of length 2 + i%4, giving 2 to 5 characters. If all 50 are taken,
     * the result is null.
     */
    private static String findUniqueAbbr(NairSavedData data, String name, String userProvided) {
        String base = AbbreviationUtil.clamp(userProvided);
        if (base.isEmpty()) base = AbbreviationUtil.suggestFromName(name);
        if (base.isEmpty()) base = AbbreviationUtil.randomTag(3);

        for (int i = 0; i < 50; i++) {
            String candidate;
            if (i == 0) {
                candidate = base;
            } else if (i <= 9 && base.length() < 5) {
                candidate = (base + i).substring(0, Math.min(5, base.length() + 1));
            } else {
                candidate = AbbreviationUtil.randomTag(2 + (i % 4));
            }

            boolean taken = false;
            for (Nation existing : data.getAllNations()) {
                if (existing == null) continue;
                // Tags are compared case-insensitively against every nation, skipping null entries
                // and nations with no tag.
                if (existing.abbreviation != null && existing.abbreviation.equalsIgnoreCase(candidate)) {
                    taken = true;
                    break;
                }
            }
            if (!taken) return candidate;
        }
        return null;
    }

    private static void uiErr(ServerPlayer p, String msg) {
        // Error toasts get a longer duration value (6000) than success toasts (4500).
        NairNet.sendTo(p, new S2CUiFeedbackPacket(msg, true, 6000L));
    }

    private static void uiOk(ServerPlayer p, String msg) {
        NairNet.sendTo(p, new S2CUiFeedbackPacket(msg, false, 4500L));
    }

    public static void handle(C2SNationUiActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The sender is resolved before queueing. A missing sender ends handling here, before any
        // work is queued.
        NetworkEvent.Context c = ctx.get();
        ServerPlayer sender = c.getSender();
        if (sender == null) return;

        c.enqueueWork(() -> {
            MinecraftServer server = sender.f_8924_;
            NairSavedData data = NairSavedData.get(server.m_129783_());

            switch (msg.action) {
                case CREATE_NATION -> {
                    // need is clamped at zero and is used only in the message. canCreateNation is
                    // the actual gate.
                    int need = Math.max(0, NairConfig.NATION_CREATION_MIN_PLAYTIME_SECONDS.get());
                    int have = data.getPlaytimeSeconds(sender.m_20148_());
                    if (!data.canCreateNation(sender.m_20148_())) {
                        uiErr(sender, "Need " + TimeFormatUtil.hours2dp(need) + "h (you: " +
                                TimeFormatUtil.hours2dp(have) + "h).");
                        return;
                    }

                    String name = (msg.primary == null) ? "" : msg.primary.trim();
                    String userAbbr = (msg.secondary == null) ? "" : msg.secondary.trim();
                    if (name.isEmpty()) {
                        uiErr(sender, "Nation name required.");
                        return;
                    }

                    String abbr;
                    // A user-supplied tag must pass isValid and is then clamped. If it is taken,
                    // the request fails rather than falling back to a generated tag.
                    if (!userAbbr.isBlank()) {
                        if (!AbbreviationUtil.isValid(userAbbr)) {
                            uiErr(sender, "Tag must be 2-5 chars A-Z/0-9.");
                            return;
                        }
                        String candidate = AbbreviationUtil.clamp(userAbbr);
                        boolean taken = false;
                        for (Nation existing : data.getAllNations()) {
                            if (existing == null) continue;
                            if (existing.abbreviation != null && existing.abbreviation.equalsIgnoreCase(candidate)) {
                                taken = true;
                                break;
                            }
                        }
                        if (taken) {
                            uiErr(sender, "That tag is already taken.");
                            return;
                        }
                        abbr = candidate;
                    } else {
                        // A blank tag falls back to findUniqueAbbr, which can fail after its 50
                        // attempts.
                        abbr = findUniqueAbbr(data, name, "");
                        if (abbr == null) {
                            uiErr(sender, "Couldn't find a free tag. Try a different one.");
                            return;
                        }
                    }

                    int rgb = ColorUtil.parseHtmlColor(null, 0x55FF55);
                    Nation created = data.createNation(sender.m_20148_(), name, abbr, rgb, System.currentTimeMillis());

                    // This runs after createNation because it needs the new nation's id.
                    data.awardUnassignedPlaytimeToNation(sender.m_20148_(), created.id);
                    uiOk(sender, "Created nation " + created.name + " [" + created.abbreviation + "]");

                    // Optionally claim the current chunk as the new nation's capital outpost
                    try {
                        // The whole capital step sits inside catch Throwable. Any failure there
                        // still leaves the nation created and still reaches the state packet
                        // below.
                        if (NairConfig.AUTO_CLAIM_CAPITAL_ON_CREATE.get()) {
                            OutpostSavedData osd = OutpostSavedData.get(server.m_129783_());

                            // A capital is attempted only while the new nation has no outposts.
                            if (osd.getOutposts(created.id).isEmpty()) {
                                ResourceKey<Level> dim = sender.m_9236_().m_46472_();
                                ChunkPos cp = sender.m_146902_();

                                if (!OpacBridge.isClaimed(server, dim, cp.f_45578_, cp.f_45579_)) {
                                    ClaimCost cc = ClaimCostCalculator.calculate(server, created, dim, cp.f_45578_, cp.f_45579_);
                                    int cost = data.effectiveCost(cc.cost());

                                    // canAfford is checked first. Points are spent only when the
                                    // cost is above zero, because a cost of 0 or less
                                    // short-circuits the spend call.
                                    if (data.canAfford(created.id, cost) && (cost <= 0 || data.spendNationPoints(created.id, cost))) {
                                        boolean ok = OpacBridge.tryClaim(server, dim, created.id, 0, cp.f_45578_, cp.f_45579_);
                                        if (ok) {
                                            data.addNationClaimedChunk(created.id, 1);

                                            String base = "Capital";
                                            String capName = base;
                                            int i = 2;
                                            // The name tries "Capital", then "Capital 2", "Capital
                                            // 3" and so on until one is free for this nation.
                                            while (osd.getOutpost(created.id, capName) != null) {
                                                capName = base + " " + (i++);
                                            }

                                            // The outpost records the chunk coordinates plus the
                                            // sender's exact position and rotation, so the
                                            // position saved is where the player stood.
                                            Outpost o = new Outpost(
                                                    capName,
                                                    created.id,
                                                    dim,
                                                    cp.f_45578_,
                                                    cp.f_45579_,
                                                    sender.m_20185_(),
                                                    sender.m_20186_(),
                                                    sender.m_20189_(),
                                                    sender.m_146908_(),
                                                    sender.m_146909_(),
                                                    true,
                                                    false,
                                                    new HashSet<>()
                                            );
                                            osd.addOutpost(o);

                                            uiOk(sender, "Capital created: " + capName + " (cost " + cost + ").");
                                        } else {
                                            // Refund the points spent on the failed claim
                                            if (cost > 0) data.addNationPoints(created.id, cost);
                                            uiErr(sender, "Nation created, but failed to claim a capital here (OPaC).");
                                        }
                                    } else {
                                        uiErr(sender, "Nation created, but you can't afford a capital claim here (need " +
                                                cost + "). Move to an unclaimed chunk and create an outpost.");
                                    }
                                } else {
                                    uiErr(sender, "Nation created, but this chunk is already claimed, so no capital was created. Move to an unclaimed chunk and create an outpost.");
                                }
                            }
                        }
                    } catch (Throwable ignored) {}

                    // The state is sent whether or not the capital step succeeded, so the screen
                    // always shows the new nation.
                    NairNet.sendTo(sender, S2CNationUiStatePacket.from(server, data, created));
                }

                // No checks are made here and no feedback is sent. Everything is left to
                // leaveNation.
                case LEAVE_NATION -> data.leaveNation(sender.m_20148_());

                case DISBAND_NATION -> {
                    Nation n = data.getNationOf(sender.m_20148_());
                    if (n == null) return;
                    // Only the leader, or a holder of NATION_EDIT, may disband. Anyone else is
                    // ignored silently.
                    if (!sender.m_20148_().equals(n.leader) && !data.hasPerm(sender, NairPerm.NATION_EDIT)) return;
                    data.disbandNation(n.id);
                }

                case TOGGLE_APPLICATIONS -> {
                    Nation n = data.getNationOf(sender.m_20148_());
                    if (n == null) return;
                    if (!sender.m_20148_().equals(n.leader) && !data.hasPerm(sender, NairPerm.NATION_EDIT)) return;
                    // Any primary other than "true" in some case, including null, disables
                    // applications.
                    boolean enabled = "true".equalsIgnoreCase(msg.primary);
                    data.setApplicationsEnabled(n.id, enabled);
                }

                case APPROVE_JOIN -> {
                    Nation n = data.getNationOf(sender.m_20148_());
                    if (n == null) return;
                    // A malformed UUID in primary is caught below and the request is dropped
                    // silently, as in DENY_JOIN.
                    if (!data.canApproveApplications(sender, n.id)) return;
                    if (msg.primary == null) return;
                    try {
                        UUID applicant = UUID.fromString(msg.primary);
                        data.approveJoinRequest(applicant, n.id, System.currentTimeMillis());
                    } catch (IllegalArgumentException ignored) {}
                }

                case DENY_JOIN -> {
                    Nation n = data.getNationOf(sender.m_20148_());
                    if (n == null) return;
                    if (!data.canApproveApplications(sender, n.id)) return;
                    if (msg.primary == null) return;
                    try {
                        UUID applicant = UUID.fromString(msg.primary);
                        data.denyJoinRequest(applicant, n.id);
                    } catch (IllegalArgumentException ignored) {}
                }

                case KICK_MEMBER -> {
                    Nation n = data.getNationOf(sender.m_20148_());
                    if (n == null) return;
                    if (!sender.m_20148_().equals(n.leader) && !data.hasPerm(sender, NairPerm.NATION_EDIT)) return;
                    if (msg.primary == null) return;
                    try {
                        UUID target = UUID.fromString(msg.primary);
                        // The leader can never be kicked through this action.
                        if (!target.equals(n.leader)) {
                            data.kickFromNation(n.id, target);
                        }
                    } catch (IllegalArgumentException ignored) {}
                }

                case WAR_SURRENDER -> {
                    Nation n = data.getNationOf(sender.m_20148_());
                    if (n == null) return;
                    if (!sender.m_20148_().equals(n.leader) && !data.hasPerm(sender, NairPerm.NATION_EDIT)) return;
                    // Surrender applies to the sender's whole nation and uses the same
                    // leader-or-NATION_EDIT check.
                    WarService.surrender(server, n.id);
                }
            }

            // Teams are resynced only when a case runs to the end. The early returns above exit
            // the lambda and skip it.
            NationTeams.syncAll(server);
        });

        // The packet is marked handled right after queueing, before the queued body runs.
        c.setPacketHandled(true);
    }
}
