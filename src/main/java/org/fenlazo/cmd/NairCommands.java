/*
 * Registers the player-facing nation commands and runs each one against the server's saved state.
 * `register` builds two Brigadier roots, `nair` and `nation`. `registerRoot` attaches the same
 * subcommand tree to both, and only `nair` also gets `debug`. Every handler follows the same path.
 * It resolves the calling player, loads `NairSavedData`, checks membership and permissions through
 * `requireNation`/`requirePerm`, and then hands the change to `NairSavedData`, `WarService` or
 * `OpacBridge`. It reports back with chat messages and returns 1 on success or 0 on refusal.
 */
package org.fenlazo.cmd;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.perm.NairPerm;
import org.fenlazo.util.ColorUtil;
import org.fenlazo.util.TimeFormatUtil;
import org.fenlazo.war.WarRecord;
import org.fenlazo.war.WarSavedData;

/**
 * Holder for static command code only; the private constructor keeps it from being instantiated.
 */
public final class NairCommands {
    private NairCommands() {}

    /**
     * Builds the `nair` root with its extra `debug` literal before the shared tree is added. Every
     * other subcommand is therefore reachable as both /nair … and /nation …, while debug exists
     * only under /nair.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        var root = Commands.m_82127_("nair")
                .then(Commands.m_82127_("debug").executes(NairCommands::nairDebug));

        registerRoot(d, root);

        // A bare root with no extra children, so /nation gets exactly the shared tree and nothing
        // more.
        registerRoot(d, Commands.m_82127_("nation"));
    }

    /**
     * Attaches the whole shared subcommand tree to the given root and registers it with the
     * dispatcher. Optional trailing arguments are chained as nested nodes, each with its own
     * `executes`, so omitted ones fall back to defaults. For example, `create <name>` uses an
     * empty tag and "#55FF55", and `automation add <uuid>` uses role "member". Arguments read with
     * `greedyString` swallow the rest of the input, which is why they only appear as the last node
     * of a branch.
     */
    private static void registerRoot(CommandDispatcher<CommandSourceStack> d, LiteralArgumentBuilder<CommandSourceStack> root) {
        // `name` and war `declare`'s nation use `StringArgumentType.string()`, so multi-word
        // values must be quoted there. `startEpochMs` is a `longArg` with minimum 0, so negative
        // times are rejected by the parser before any handler runs.
        d.register(
          root
            .then(Commands.m_82127_("create")
              .then(Commands.m_82129_("name", StringArgumentType.string())
                    .executes(ctx -> nationCreate(ctx, StringArgumentType.getString(ctx, "name"), "", "#55FF55"))
                    .then(Commands.m_82129_("abbr", StringArgumentType.word())
                      .executes(ctx -> nationCreate(ctx,
                              StringArgumentType.getString(ctx, "name"),
                              StringArgumentType.getString(ctx, "abbr"),
                              "#55FF55"))
                      .then(Commands.m_82129_("color", StringArgumentType.string())
                        .executes(ctx -> nationCreate(ctx,
                                StringArgumentType.getString(ctx, "name"),
                                StringArgumentType.getString(ctx, "abbr"),
                                StringArgumentType.getString(ctx, "color"))))
                    )))

            .then(Commands.m_82127_("info").executes(NairCommands::nationInfo))
            .then(Commands.m_82127_("list").executes(NairCommands::nationList))

            .then(Commands.m_82127_("invite")
              .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> nationInvite(ctx, EntityArgument.m_91474_(ctx, "player")))))

            .then(Commands.m_82127_("accept")
                    .executes(ctx -> nationAccept(ctx, null))
                    .then(Commands.m_82129_("nation", StringArgumentType.greedyString())
                            .executes(ctx -> nationAccept(ctx, StringArgumentType.getString(ctx, "nation")))))
            .then(Commands.m_82127_("decline")
                    .executes(ctx -> nationDecline(ctx, null))
                    .then(Commands.m_82129_("nation", StringArgumentType.greedyString())
                            .executes(ctx -> nationDecline(ctx, StringArgumentType.getString(ctx, "nation")))))

            .then(Commands.m_82127_("apply")
              .then(Commands.m_82129_("nation", StringArgumentType.greedyString())
                .executes(NairCommands::nationApply)))
            .then(Commands.m_82127_("requests").executes(NairCommands::nationRequests))
            .then(Commands.m_82127_("approve")
              .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> nationApprove(ctx, EntityArgument.m_91474_(ctx, "player")))))
            .then(Commands.m_82127_("deny")
              .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> nationDeny(ctx, EntityArgument.m_91474_(ctx, "player")))))
            .then(Commands.m_82127_("applications")
              .then(Commands.m_82127_("enable").executes(ctx -> nationAppsToggle(ctx, true)))
              .then(Commands.m_82127_("disable").executes(ctx -> nationAppsToggle(ctx, false))))

            .then(Commands.m_82127_("leave").executes(NairCommands::nationLeave))
            .then(Commands.m_82127_("kick")
              .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> nationKick(ctx, EntityArgument.m_91474_(ctx, "player")))))
            .then(Commands.m_82127_("leader")
              .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> nationLeader(ctx, EntityArgument.m_91474_(ctx, "player")))))
            .then(Commands.m_82127_("disband").executes(NairCommands::nationDisband))
            .then(Commands.m_82127_("war")
              .then(Commands.m_82127_("declare")
                .then(Commands.m_82129_("nation", StringArgumentType.string())
                  .then(Commands.m_82129_("startEpochMs", LongArgumentType.longArg(0))
                    .executes(ctx -> warDeclare(ctx, StringArgumentType.getString(ctx, "nation"), LongArgumentType.getLong(ctx, "startEpochMs"))))))
              .then(Commands.m_82127_("respond")
                .then(Commands.m_82129_("warId", UuidArgument.m_113850_())
                  .then(Commands.m_82129_("startEpochMs", LongArgumentType.longArg(0))
                    .executes(ctx -> warRespond(ctx, UuidArgument.m_113853_(ctx, "warId"), LongArgumentType.getLong(ctx, "startEpochMs"))))))
              .then(Commands.m_82127_("finalize")
                .then(Commands.m_82129_("warId", UuidArgument.m_113850_())
                  .then(Commands.m_82129_("startEpochMs", LongArgumentType.longArg(0))
                    .executes(ctx -> warFinalize(ctx, UuidArgument.m_113853_(ctx, "warId"), LongArgumentType.getLong(ctx, "startEpochMs"))))))
              .then(Commands.m_82127_("join")
                .then(Commands.m_82127_("ally")
                  .then(Commands.m_82129_("warId", UuidArgument.m_113850_())
                    .then(Commands.m_82129_("withNation", StringArgumentType.greedyString())
                      .executes(ctx -> warJoinAlly(ctx, UuidArgument.m_113853_(ctx, "warId"), StringArgumentType.getString(ctx, "withNation"))))))
                .then(Commands.m_82127_("third")
                  .then(Commands.m_82129_("warId", UuidArgument.m_113850_())
                    .executes(ctx -> warJoinThird(ctx, UuidArgument.m_113853_(ctx, "warId"))))))
              .then(Commands.m_82127_("approve")
                .then(Commands.m_82129_("warId", UuidArgument.m_113850_())
                  .then(Commands.m_82129_("nation", StringArgumentType.greedyString())
                    .executes(ctx -> warApproveJoin(ctx, UuidArgument.m_113853_(ctx, "warId"), StringArgumentType.getString(ctx, "nation"))))))
              .then(Commands.m_82127_("deny")
                .then(Commands.m_82129_("warId", UuidArgument.m_113850_())
                  .then(Commands.m_82129_("nation", StringArgumentType.greedyString())
                    .executes(ctx -> warDenyJoin(ctx, UuidArgument.m_113853_(ctx, "warId"), StringArgumentType.getString(ctx, "nation"))))))
              .then(Commands.m_82127_("surrender").executes(NairCommands::warSurrender))
              .then(Commands.m_82127_("info").executes(NairCommands::warInfo)))
            .then(Commands.m_82127_("automation")
              .then(Commands.m_82127_("add")
                .then(Commands.m_82129_("uuid", UuidArgument.m_113850_())
                  .executes(ctx -> automationAddUuid(ctx, UuidArgument.m_113853_(ctx, "uuid"), "member"))
                  .then(Commands.m_82129_("role", StringArgumentType.word())
                    .executes(ctx -> automationAddUuid(ctx, UuidArgument.m_113853_(ctx, "uuid"), StringArgumentType.getString(ctx, "role"))))))
              .then(Commands.m_82127_("addPlayer")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                  .executes(ctx -> automationAddUuid(ctx, EntityArgument.m_91474_(ctx, "player").m_20148_(), "member"))
                  .then(Commands.m_82129_("role", StringArgumentType.word())
                    .executes(ctx -> automationAddUuid(ctx, EntityArgument.m_91474_(ctx, "player").m_20148_(), StringArgumentType.getString(ctx, "role"))))))
              .then(Commands.m_82127_("addKey")
                .then(Commands.m_82129_("key", StringArgumentType.string())
                  .executes(ctx -> automationAddKey(ctx, StringArgumentType.getString(ctx, "key"), "member"))
                  .then(Commands.m_82129_("role", StringArgumentType.word())
                    .executes(ctx -> automationAddKey(ctx, StringArgumentType.getString(ctx, "key"), StringArgumentType.getString(ctx, "role"))))))
              .then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("uuid", UuidArgument.m_113850_())
                  .executes(ctx -> automationRemoveUuid(ctx, UuidArgument.m_113853_(ctx, "uuid")))))
              .then(Commands.m_82127_("removeKey")
                .then(Commands.m_82129_("key", StringArgumentType.greedyString())
                  .executes(ctx -> automationRemoveKey(ctx, StringArgumentType.getString(ctx, "key")))))
              .then(Commands.m_82127_("list")
                .executes(NairCommands::automationList)))
        );
    }

    /**
     * Returns the calling player, or null if fetching it from the source throws anything. Handlers
     * treat null as "not run by a player" and return 0 without messaging.
     */
    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) {
        try { return ctx.getSource().m_81375_(); } catch (Throwable ignored) { return null; }
    }

    /**
     * Every handler except nairDebug reaches the saved nation data through this lookup, passing
     * `s.m_129783_()` to `NairSavedData.get`.
     */
    private static NairSavedData data(MinecraftServer s) {
        return NairSavedData.get(s.m_129783_());
    }

    /**
     * Null-tolerant so callers can message a target without checking it first; with null it sends
     * nothing.
     */
    private static void msg(ServerPlayer p, String s) {
        if (p != null) p.m_213846_(Component.m_237113_(s));
    }

    /**
     * Returns false silently for a null player, and with a chat message when the player has no
     * nation id. Callers that pass this still fetch the nation id themselves afterwards.
     */
    private static boolean requireNation(ServerPlayer p, NairSavedData data) {
        if (p == null) return false;
        if (data.getNationIdOf(p.m_20148_()) == null) {
            msg(p, "You are not in a nation.");
            return false;
        }
        return true;
    }

    /**
     * Checks the permission through `NairSavedData.hasPerm` and puts the permission's id in the
     * refusal message, so players see exactly which node they lack.
     */
    private static boolean requirePerm(ServerPlayer p, NairSavedData data, NairPerm perm) {
        if (p == null) return false;
        if (!data.hasPerm(p, perm)) {
            msg(p, "Nope. You don't have permission (" + perm.id + ").");
            return false;
        }
        return true;
    }

    /**
     * Creates a nation led by the caller. The steps are a playtime gate, name and tag
     * normalisation, tag uniqueness search and colour parsing. After that it creates the nation,
     * awards playtime and tries the capital auto-claim. Only the gate and tag checks can reject;
     * the auto-claim never can.
     */
    private static int nationCreate(CommandContext<CommandSourceStack> ctx, String name, String abbr, String color) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;

        MinecraftServer s = ctx.getSource().m_81377_();
        var data = data(s);

        // `need` and `have` only feed the refusal message; the decision itself is
        // `canCreateNation`. Clamping `need` at 0 keeps a negative configured value from printing
        // as negative hours.
        int need = Math.max(0, NairConfig.NATION_CREATION_MIN_PLAYTIME_SECONDS.get());
        int have = data.getPlaytimeSeconds(p.m_20148_());
        if (!data.canCreateNation(p.m_20148_())) {
            msg(p, "Can't create a nation yet. Need " + TimeFormatUtil.hours2dp(need)
                    + "h playtime; you have " + TimeFormatUtil.hours2dp(have) + "h.");
            return 0;
        }

        // A null or whitespace-only name becomes "Nation", so a created nation always has a
        // non-empty name.
        String n = (name == null) ? "Nation" : name.trim();
        if (n.isEmpty()) n = "Nation";

        String userAbbr = (abbr == null) ? "" : abbr.trim();
        // Only a tag the player actually typed is validated. An empty tag skips validation and is
        // filled in below, so `/nation create "My Land"` never fails on the tag.
        if (!userAbbr.isEmpty() && !org.fenlazo.util.AbbreviationUtil.isValid(userAbbr)) {
            msg(p, "Tag must be 2-5 characters using A-Z and 0-9.");
            return 0;
        }
        // Fallback chain for the starting tag: the clamped user tag, else one suggested from the
        // name, else a random 3-character tag.
        String base = org.fenlazo.util.AbbreviationUtil.clamp(userAbbr);
        if (base.isEmpty()) base = org.fenlazo.util.AbbreviationUtil.suggestFromName(n);
        if (base.isEmpty()) base = org.fenlazo.util.AbbreviationUtil.randomTag(3);

        // Ensure uniqueness globally (best-effort; bounded tries)
        String chosen = null;
        // Tries up to 50 candidates and keeps the first that no existing nation uses, comparing
        // case-insensitively. Null nations and nations without a tag are ignored. Try 0 is the
        // base itself. Tries 1–9 append the digit while the base is shorter than 5, so "ABC" gives
        // "ABC1"…"ABC9". All later tries, or every retry for a 5-character base, use a random tag
        // of length 2 + (i % 4). For example, i=10 gives 4 characters, 11 gives 5, 12 gives 2 and
        // 13 gives 3.
        for (int i = 0; i < 50; i++) {
            String candidate;
            if (i == 0) {
                candidate = base;
            } else if (i <= 9 && base.length() < 5) {
                // The base is under 5 characters here, so base + digit is at most 5 long and the
                // substring keeps the whole string.
                candidate = (base + i).substring(0, Math.min(5, base.length() + 1));
            } else {
                candidate = org.fenlazo.util.AbbreviationUtil.randomTag(2 + (i % 4));
            }
            boolean taken = false;
            for (var existing : data.getNationsView().values()) {
                if (existing == null) continue;
                if (existing.abbreviation != null && existing.abbreviation.equalsIgnoreCase(candidate)) {
                    taken = true;
                    break;
                }
            }
            if (!taken) { chosen = candidate; break; }
        }
        // All 50 candidates were taken; creation stops before anything is written.
        if (chosen == null) {
            msg(p, "Couldn't find a free tag. Try a different one.");
            return 0;
        }

        // The fallback 0x55FF55 is the same green as the "#55FF55" default supplied by the command
        // tree.
        int rgb = ColorUtil.parseHtmlColor(color, 0x55FF55);
        // Order matters here. The nation must exist before playtime is awarded to its id. The
        // award also runs before `autoClaimCapital`, which reads and spends the nation's points.
        Nation created = data.createNation(p.m_20148_(), n, chosen, rgb, System.currentTimeMillis());
        data.awardUnassignedPlaytimeToNation(p.m_20148_(), created.id);
        autoClaimCapital(p, s, data, created);
        msg(p, "Created nation " + created.name + " [" + created.abbreviation + "]");
        return 1;
    }

    /**
     * Tries to claim the chunk the creator stands in as the nation's capital. It skips when the
     * config toggle is off or the chunk already has an owner. It spends the computed claim cost
     * first, then asks `OpacBridge` to claim with the nation id as owner. If the claim is refused,
     * the points are refunded. On success the chunk is added to the nation's claimed-chunk count.
     */
    private static void autoClaimCapital(ServerPlayer p, MinecraftServer server, NairSavedData data, Nation n) {
        try {
            if (p == null || server == null || n == null) return;
            // `Boolean.TRUE.equals` treats a null config value as off rather than throwing.
            if (!Boolean.TRUE.equals(org.fenlazo.config.NairConfig.AUTO_CLAIM_CAPITAL_ON_CREATE.get())) return;

            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim = p.m_9236_().m_46472_();
            int cx = p.m_146902_().f_45578_;
            int cz = p.m_146902_().f_45579_;

            // Don't override existing claims.
            if (org.fenlazo.opac.OpacBridge.getClaimOwner(server, dim, cx, cz) != null) return;

            // Spend points only if we can afford it.
            org.fenlazo.claim.ClaimCost cost =
                    org.fenlazo.claim.ClaimCostCalculator.calculate(server, n, dim, cx, cz);
            // A negative raw cost is clamped to 0 before `effectiveCost`. When the effective cost
            // is 0, nothing is spent and the claim is still attempted.
            int pointsNeeded = data.effectiveCost(Math.max(0, cost.cost()));
            // If the nation cannot pay, the method returns before claiming, so no chunk is taken
            // on credit.
            if (pointsNeeded > 0 && !data.spendNationPoints(n.id, pointsNeeded)) return;

            // Points were already deducted above, so any refusal here must go through the refund
            // branch to keep the balance right.
            boolean ok = org.fenlazo.opac.OpacBridge.tryClaim(server, dim, n.id, 0, cx, cz);
            if (!ok) {
                // Refund if OPAC refused for any reason.
                if (pointsNeeded > 0) data.addNationPoints(n.id, pointsNeeded);
                return;
            }

            // Count the capital as a claimed chunk of the nation.
            data.addNationClaimedChunk(n.id, 1);
            data.m_77762_();
        } catch (Throwable ignored) {
            // best-effort: never fail creation because of auto-claim
        }
    }

    /**
     * Shows the caller's nation summary. Without a nation it shows playtime against the creation
     * requirement as raw hours. For example, 5400 seconds prints as 1.5h, and `nationCreate`'s
     * `hours2dp` formatting is not used here. The leader is printed as a UUID string, or "?" when
     * unset.
     */
    private static int nationInfo(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        MinecraftServer s = ctx.getSource().m_81377_();

        var data = data(s);
        Nation n = data.getNationOf(p.m_20148_());
        if (n == null) {
            int sec = data.getPlaytimeSeconds(p.m_20148_());
            int need = Math.max(0, org.fenlazo.config.NairConfig.NATION_CREATION_MIN_PLAYTIME_SECONDS.get());
            msg(p, "No nation. Playtime: " + (sec / 3600.0) + "h. Create requirement: " + (need / 3600.0) + "h.");
            return 1;
        }
        int memberCount = n.members.size();
        msg(p, "Nation: " + n.name + " [" + n.abbreviation + "]");
        msg(p, "Leader: " + (n.leader == null ? "?" : n.leader.toString()));
        msg(p, "Members: " + memberCount);
        msg(p, "Points: " + n.points);
        msg(p, "Applications: " + (n.applicationsEnabled ? "enabled" : "disabled"));
        return 1;
    }

    /**
     * Lists every nation with member count and points. The emptiness check comes before the
     * header, so an empty server prints a single line. Null entries in the view are skipped.
     */
    private static int nationList(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (data.getNationsView().isEmpty()) {
            msg(p, "No nations exist yet.");
            return 1;
        }
        msg(p, "Nations:");
        for (Nation n : data.getNationsView().values()) {
            if (n == null) continue;
            msg(p, "- " + n.name + " [" + n.abbreviation + "] (members: " + n.members.size() + ", points: " + n.points + ")");
        }
        return 1;
    }

    /**
     * Records an invite from the caller's nation to an online target. The caller needs a nation
     * and `NATION_INVITE`, and the target must not already belong to any nation. The target is
     * told how to accept. Nothing here checks for an existing invite from the same nation.
     */
    private static int nationInvite(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        ServerPlayer p = player(ctx);
        if (p == null || target == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        if (!requirePerm(p, data, NairPerm.NATION_INVITE)) return 0;

        UUID nid = data.getNationIdOf(p.m_20148_());
        if (nid == null) return 0;

        if (data.getNationIdOf(target.m_20148_()) != null) {
            msg(p, target.m_36316_().getName() + " is already in a nation.");
            return 0;
        }

        data.invitePlayer(target.m_20148_(), nid);
        msg(p, "Invited " + target.m_36316_().getName() + " to your nation.");
        msg(target, "You were invited to join a nation. Use /nation accept to join (or /nation accept <name>). ");
        return 1;
    }

    /**
     * Joins a nation through a pending invite. With a query, the nation is looked up by name or
     * tag. Without one, the player must hold exactly one invite. With two invites and no query,
     * `ids.size()` is 2, `chosen` stays null and the player is told to name the nation.
     */
    private static int nationAccept(CommandContext<CommandSourceStack> ctx, String nationQuery) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (data.getNationIdOf(p.m_20148_()) != null) {
            msg(p, "You're already in a nation.");
            return 0;
        }

        UUID chosen = null;
        if (nationQuery != null && !nationQuery.trim().isEmpty()) {
            Nation n = data.findNationByNameOrAbbr(nationQuery);
            if (n != null) chosen = n.id;
        } else {
            var ids = data.getInvitesForPlayer(p.m_20148_());
            if (ids.size() == 1) chosen = ids.iterator().next();
        }
        if (chosen == null) {
            msg(p, "You have no (unambiguous) invites. If you have multiple, use /nation accept <nation>.");
            return 0;
        }
        // A nation found by name is not proof of an invite, so `hasInvite` is checked separately
        // to give a distinct message before `acceptInvite` runs.
        if (!data.hasInvite(p.m_20148_(), chosen)) {
            msg(p, "No invite found for that nation.");
            return 0;
        }
        if (data.acceptInvite(p.m_20148_(), chosen)) {
            Nation n = data.getNation(chosen);
            msg(p, "Joined " + (n == null ? "the nation" : n.name) + ".");
            return 1;
        }
        msg(p, "Couldn't accept invite.");
        return 0;
    }

    /**
     * Removes a pending invite using the same query-or-single-invite resolution as `nationAccept`.
     * Unlike accept, it does not require the player to be nation-less. A false result from
     * `declineInvite` is reported as no invite for that nation.
     */
    private static int nationDecline(CommandContext<CommandSourceStack> ctx, String nationQuery) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());

        UUID chosen = null;
        if (nationQuery != null && !nationQuery.trim().isEmpty()) {
            Nation n = data.findNationByNameOrAbbr(nationQuery);
            if (n != null) chosen = n.id;
        } else {
            var ids = data.getInvitesForPlayer(p.m_20148_());
            if (ids.size() == 1) chosen = ids.iterator().next();
        }
        if (chosen == null) {
            msg(p, "No (unambiguous) invite to decline. If you have multiple, use /nation decline <nation>.");
            return 0;
        }
        if (data.declineInvite(p.m_20148_(), chosen)) {
            Nation n = data.getNation(chosen);
            msg(p, "Declined invite from " + (n == null ? "that nation" : n.name) + ".");
            return 1;
        }
        msg(p, "No invite found for that nation.");
        return 0;
    }

    /**
     * Files a join request with a nation that has applications enabled. The query is read straight
     * from the "nation" argument because this handler is bound by method reference, not a lambda.
     * After the request is stored, online approvers of that nation are notified by name.
     */
    private static int nationApply(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (data.getNationIdOf(p.m_20148_()) != null) {
            msg(p, "You're already in a nation.");
            return 0;
        }
        String q = StringArgumentType.getString(ctx, "nation");
        Nation n = data.findNationByNameOrAbbr(q);
        if (n == null) {
            msg(p, "No nation found named: " + q);
            return 0;
        }
        if (!data.isApplicationsEnabled(n.id)) {
            msg(p, "That nation has applications disabled.");
            return 0;
        }
        data.createJoinRequest(p.m_20148_(), n.id);
        msg(p, "Applied to " + n.name + ".");
        // Notify online approvers
        data.notifyApproversOnline(ctx.getSource().m_81377_(), n.id, "New nation application: " + p.m_36316_().getName());
        return 1;
    }

    /**
     * Lists pending applications for the caller's nation. Access is decided by
     * `canApproveApplications`, not a `NairPerm` check. Applicants are printed as UUIDs because
     * approve/deny take an online player argument, not a UUID.
     */
    private static int nationRequests(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;

        UUID nid = data.getNationIdOf(p.m_20148_());
        if (nid == null) return 0;
        if (!data.canApproveApplications(p, nid)) {
            msg(p, "You can't view/approve applications.");
            return 0;
        }
        var reqs = data.getJoinRequestsForNation(nid);
        if (reqs.isEmpty()) {
            msg(p, "No pending applications.");
            return 1;
        }
        msg(p, "Pending applications:");
        for (UUID pid : reqs) {
            msg(p, "- " + pid.toString() + " (must be online to approve via /nation approve <player>)");
        }
        return 1;
    }

    /**
     * Approves a pending application from an online player, stamping the join with the current
     * time. `approveJoinRequest` returning false covers both "no application" and "already in a
     * nation". In that case the target is not messaged.
     */
    private static int nationApprove(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        ServerPlayer p = player(ctx);
        if (p == null || target == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        UUID nid = data.getNationIdOf(p.m_20148_());
        if (nid == null) return 0;
        if (!data.canApproveApplications(p, nid)) {
            msg(p, "You can't approve applications.");
            return 0;
        }
        if (!data.approveJoinRequest(target.m_20148_(), nid, System.currentTimeMillis())) {
            msg(p, "Couldn't approve " + target.m_36316_().getName() + " (no pending application, or already in a nation).");
            return 0;
        }
        msg(p, "Approved " + target.m_36316_().getName() + ".");
        msg(target, "Your nation application was approved. Welcome!");
        return 1;
    }

    /**
     * Denies an application after the same `canApproveApplications` gate as approve. The return of
     * `denyJoinRequest` is not examined, so both messages are sent whenever the gate passes.
     */
    private static int nationDeny(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        ServerPlayer p = player(ctx);
        if (p == null || target == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        UUID nid = data.getNationIdOf(p.m_20148_());
        if (nid == null) return 0;
        if (!data.canApproveApplications(p, nid)) {
            msg(p, "You can't deny applications.");
            return 0;
        }
        data.denyJoinRequest(target.m_20148_(), nid);
        msg(p, "Denied " + target.m_36316_().getName() + ".");
        msg(target, "Your nation application was denied.");
        return 1;
    }

    /**
     * Turns join applications on or off for the caller's nation; this needs the `NATION_EDIT`
     * permission, unlike approving, which uses `canApproveApplications`.
     */
    private static int nationAppsToggle(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        if (!requirePerm(p, data, NairPerm.NATION_EDIT)) return 0;
        UUID nid = data.getNationIdOf(p.m_20148_());
        if (nid == null) return 0;
        data.setApplicationsEnabled(nid, enabled);
        msg(p, "Applications are now " + (enabled ? "enabled" : "disabled") + ".");
        return 1;
    }

    /**
     * Leaves the current nation. The leader is refused and must first use /nation leader or
     * /nation disband. If the nation record itself is missing, the leader check is skipped and
     * `leaveNation` still runs.
     */
    private static int nationLeave(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        UUID nid = data.getNationIdOf(p.m_20148_());
        if (nid == null) {
            msg(p, "You're not in a nation.");
            return 0;
        }
        Nation n = data.getNation(nid);
        if (n != null && p.m_20148_().equals(n.leader)) {
            msg(p, "You're the leader. Transfer leadership or disband.");
            return 0;
        }
        data.leaveNation(p.m_20148_());
        msg(p, "Left the nation.");
        return 1;
    }

    /**
     * Removes a member. The caller must be the leader or hold `NATION_EDIT`, and the target must
     * be in the caller's nation. The leader can never be kicked, whoever asks.
     */
    private static int nationKick(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        ServerPlayer p = player(ctx);
        if (p == null || target == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        UUID nid = data.getNationIdOf(p.m_20148_());
        if (nid == null) return 0;
        Nation n = data.getNation(nid);
        if (n == null) return 0;
        if (!p.m_20148_().equals(n.leader) && !data.hasPerm(p, NairPerm.NATION_EDIT)) {
            msg(p, "You can't kick members.");
            return 0;
        }
        UUID targetNation = data.getNationIdOf(target.m_20148_());
        if (targetNation == null || !targetNation.equals(nid)) {
            msg(p, "That player isn't in your nation.");
            return 0;
        }
        if (target.m_20148_().equals(n.leader)) {
            msg(p, "You can't kick the leader.");
            return 0;
        }
        data.kickFromNation(nid, target.m_20148_());
        msg(p, "Kicked " + target.m_36316_().getName() + ".");
        msg(target, "You were kicked from your nation.");
        return 1;
    }

    /**
     * Hands leadership to another member by writing the `Nation` fields directly rather than
     * through a `NairSavedData` method. Both `members` and `memberRole` are updated, so the two
     * maps stay in step. If the leader names themselves, the old-leader write sets "member" and
     * the next write restores "leader", so nothing changes.
     */
    private static int nationLeader(CommandContext<CommandSourceStack> ctx, ServerPlayer newLeader) {
        ServerPlayer p = player(ctx);
        if (p == null || newLeader == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        UUID nid = data.getNationIdOf(p.m_20148_());
        if (nid == null) return 0;
        Nation n = data.getNation(nid);
        if (n == null) return 0;
        if (!p.m_20148_().equals(n.leader)) {
            msg(p, "Only the leader can transfer leadership.");
            return 0;
        }
        if (!nid.equals(data.getNationIdOf(newLeader.m_20148_()))) {
            msg(p, "New leader must be in your nation.");
            return 0;
        }
        UUID oldLeader = n.leader;
        n.leader = newLeader.m_20148_();
        if (oldLeader != null) {
            n.members.put(oldLeader, "member");
            n.memberRole.put(oldLeader, "member");
        }
        n.members.put(newLeader.m_20148_(), "leader");
        n.memberRole.put(newLeader.m_20148_(), "leader");
        // `data.m_77762_()` follows the direct field edits above, as it does after the other
        // direct `Nation` changes in this class.
        data.m_77762_();
        msg(p, "Transferred leadership to " + newLeader.m_36316_().getName() + ".");
        msg(newLeader, "You are now the nation leader.");
        return 1;
    }

    /**
     * Disbands the caller's nation; only the recorded leader may do this, and the actual cleanup
     * is left to `disbandNation`.
     */
    private static int nationDisband(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        UUID nid = data.getNationIdOf(p.m_20148_());
        if (nid == null) return 0;
        Nation n = data.getNation(nid);
        if (n == null) return 0;
        if (!p.m_20148_().equals(n.leader)) {
            msg(p, "Only the leader can disband.");
            return 0;
        }
        data.disbandNation(nid);
        msg(p, "Nation disbanded.");
        return 1;
    }

    /**
     * Shared gate for every war command that changes state; only `warInfo` goes without it.
     */
    private static boolean requireWarManage(ServerPlayer p, org.fenlazo.data.NairSavedData data) {
        return requirePerm(p, data, org.fenlazo.perm.NairPerm.WAR_MANAGE);
    }

    /**
     * Declares war from the caller's nation on a nation found by name or tag. The start time is
     * epoch milliseconds, and validation is left to `WarService.declareWar`, which returns null
     * when it refuses. The printed war id is what respond, finalize and the join commands need.
     */
    private static int warDeclare(CommandContext<CommandSourceStack> ctx, String targetNationStr, long startEpochMs) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var server = ctx.getSource().m_81377_();
        var data = data(server);
        if (!requireNation(p, data)) return 0;
        if (!requireWarManage(p, data)) return 0;

        UUID attackerNationId = data.getNationIdOf(p.m_20148_());
        Nation defender = data.findNationByNameOrAbbr(targetNationStr);
        if (defender == null) {
            msg(p, "Couldn't find nation: " + targetNationStr);
            return 0;
        }
        var w = org.fenlazo.war.WarService.declareWar(server, attackerNationId, defender.id, startEpochMs);
        if (w == null) {
            msg(p, "Couldn't declare war (missing points, already in war, or invalid target).");
            return 0;
        }
        msg(p, "War declared. warId=" + w.id + " scheduledStartMs=" + w.scheduledStartMs);
        return 1;
    }

    /**
     * Lets the caller's nation propose a new start time for a war through `WarService.respond`.
     * Stage, role and time-range checks all happen there, and only the boolean result reaches the
     * player.
     */
    private static int warRespond(CommandContext<CommandSourceStack> ctx, UUID warId, long startEpochMs) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var server = ctx.getSource().m_81377_();
        var data = data(server);
        if (!requireNation(p, data)) return 0;
        if (!requireWarManage(p, data)) return 0;

        UUID nid = data.getNationIdOf(p.m_20148_());
        if (nid == null) return 0;
        boolean ok = org.fenlazo.war.WarService.respond(server, warId, nid, startEpochMs);
        msg(p, ok ? "Responded. New scheduledStartMs set." : "Couldn't respond (wrong stage/role or time out of allowed range).");
        return ok ? 1 : 0;
    }

    /**
     * Same shape as `warRespond`, but calls `WarService.finalizeStart`, which decides whether this
     * nation may fix the start time now.
     */
    private static int warFinalize(CommandContext<CommandSourceStack> ctx, UUID warId, long startEpochMs) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var server = ctx.getSource().m_81377_();
        var data = data(server);
        if (!requireNation(p, data)) return 0;
        if (!requireWarManage(p, data)) return 0;

        UUID nid = data.getNationIdOf(p.m_20148_());
        if (nid == null) return 0;
        boolean ok = org.fenlazo.war.WarService.finalizeStart(server, warId, nid, startEpochMs);
        msg(p, ok ? "Finalized. New scheduledStartMs set." : "Couldn't finalize (wrong stage/role or time out of allowed range).");
        return ok ? 1 : 0;
    }

    /**
     * Asks to join an existing war on the side of the named nation; `WarService.requestJoinAsAlly`
     * decides whether the war and request are valid.
     */
    private static int warJoinAlly(CommandContext<CommandSourceStack> ctx, UUID warId, String withNationStr) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var server = ctx.getSource().m_81377_();
        var data = data(server);
        if (!requireNation(p, data)) return 0;
        if (!requireWarManage(p, data)) return 0;

        UUID requesterNationId = data.getNationIdOf(p.m_20148_());
        Nation with = data.findNationByNameOrAbbr(withNationStr);
        if (with == null) {
            msg(p, "Couldn't find nation: " + withNationStr);
            return 0;
        }
        boolean ok = org.fenlazo.war.WarService.requestJoinAsAlly(server, warId, requesterNationId, with.id);
        msg(p, ok ? "Join request submitted." : "Couldn't request join (war not active, already requested, or invalid).");
        return ok ? 1 : 0;
    }

    /**
     * Asks to join a war as a third party rather than on either side; only the war id and the
     * caller's nation are passed.
     */
    private static int warJoinThird(CommandContext<CommandSourceStack> ctx, UUID warId) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var server = ctx.getSource().m_81377_();
        var data = data(server);
        if (!requireNation(p, data)) return 0;
        if (!requireWarManage(p, data)) return 0;

        UUID requesterNationId = data.getNationIdOf(p.m_20148_());
        boolean ok = org.fenlazo.war.WarService.requestJoinAsThirdParty(server, warId, requesterNationId);
        msg(p, ok ? "Third party join request submitted." : "Couldn't request third party join.");
        return ok ? 1 : 0;
    }

    /**
     * Lets the caller's nation approve another nation's join request. The message allows for the
     * approval only moving the request forward, since `WarService.approveJoin` may need more than
     * one approval.
     */
    private static int warApproveJoin(CommandContext<CommandSourceStack> ctx, UUID warId, String nationStr) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var server = ctx.getSource().m_81377_();
        var data = data(server);
        if (!requireNation(p, data)) return 0;
        if (!requireWarManage(p, data)) return 0;

        UUID approverNationId = data.getNationIdOf(p.m_20148_());
        Nation req = data.findNationByNameOrAbbr(nationStr);
        if (req == null) {
            msg(p, "Couldn't find nation: " + nationStr);
            return 0;
        }
        boolean ok = org.fenlazo.war.WarService.approveJoin(server, warId, approverNationId, req.id);
        msg(p, ok ? "Approved (or progressed) join request." : "Couldn't approve join request.");
        return ok ? 1 : 0;
    }

    /**
     * Rejects a pending join request from the named nation, with the caller's nation recorded as
     * the one denying.
     */
    private static int warDenyJoin(CommandContext<CommandSourceStack> ctx, UUID warId, String nationStr) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var server = ctx.getSource().m_81377_();
        var data = data(server);
        if (!requireNation(p, data)) return 0;
        if (!requireWarManage(p, data)) return 0;

        UUID denierNationId = data.getNationIdOf(p.m_20148_());
        Nation req = data.findNationByNameOrAbbr(nationStr);
        if (req == null) {
            msg(p, "Couldn't find nation: " + nationStr);
            return 0;
        }
        boolean ok = org.fenlazo.war.WarService.denyJoin(server, warId, denierNationId, req.id);
        msg(p, ok ? "Denied join request." : "Couldn't deny join request.");
        return ok ? 1 : 0;
    }

    /**
     * Surrenders whatever war `WarService.surrender` finds for the caller's nation; no war id is
     * taken, so the service picks the war.
     */
    private static int warSurrender(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var server = ctx.getSource().m_81377_();
        var data = data(server);
        if (!requireNation(p, data)) return 0;
        if (!requireWarManage(p, data)) return 0;
        UUID nid = data.getNationIdOf(p.m_20148_());
        boolean ok = org.fenlazo.war.WarService.surrender(server, nid);
        msg(p, ok ? "Surrendered." : "Couldn't surrender (no active war?).");
        return ok ? 1 : 0;
    }

    /**
     * Shows the active or pending war of the caller's nation from `WarSavedData`. Having no war
     * still returns 1, because the command ran correctly. Only the keys of `sides` are printed.
     */
    private static int warInfo(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var server = ctx.getSource().m_81377_();
        var data = data(server);
        if (!requireNation(p, data)) return 0;

        UUID nid = data.getNationIdOf(p.m_20148_());
        WarRecord w = WarSavedData.get(server.m_129783_()).findActiveForNation(nid);
        if (w == null) {
            msg(p, "No active/pending war for your nation.");
            return 1;
        }
        msg(p, "War " + w.id + " status=" + w.status + " nego=" + w.negotiationStage + " scheduled=" + w.scheduledStartMs);
        msg(p, "Sides: " + w.sides.keySet());
        return 1;
    }

    /**
     * Trusts an automation UUID under one of the nation's roles. `ensureDefaults` runs before the
     * lookup so default roles can be found. The role id is trimmed and lowercased, so " Officer "
     * is looked up as "officer", and unknown roles are rejected with the known list.
     */
    private static int automationAddUuid(CommandContext<CommandSourceStack> ctx, UUID targetUuid, String roleIdRaw) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        if (!requirePerm(p, data, NairPerm.AUTOMATION_MANAGE)) return 0;

        UUID nid = data.getNationIdOf(p.m_20148_());
        Nation n = data.getNation(nid);
        if (n == null) return 0;
        n.ensureDefaults();
        String roleId = (roleIdRaw == null) ? "member" : roleIdRaw.trim().toLowerCase(java.util.Locale.ROOT);
        if (!n.roles.containsKey(roleId)) {
            msg(p, "No such role: " + roleId + " (known: " + n.roles.keySet() + ")");
            return 0;
        }
        n.automation.trustUuid(targetUuid, roleId);
        data.m_77762_();
        msg(p, "Trusted automation UUID " + targetUuid + " as role='" + roleId + "'.");
        return 1;
    }

    /**
     * Same as `automationAddUuid` but trusts a string key. The role is validated before the key,
     * so an unknown role is reported even when the key is also empty. The key is trimmed and must
     * not be empty.
     */
    private static int automationAddKey(CommandContext<CommandSourceStack> ctx, String keyRaw, String roleIdRaw) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        if (!requirePerm(p, data, NairPerm.AUTOMATION_MANAGE)) return 0;

        UUID nid = data.getNationIdOf(p.m_20148_());
        Nation n = data.getNation(nid);
        if (n == null) return 0;
        n.ensureDefaults();
        String roleId = (roleIdRaw == null) ? "member" : roleIdRaw.trim().toLowerCase(java.util.Locale.ROOT);
        if (!n.roles.containsKey(roleId)) {
            msg(p, "No such role: " + roleId + " (known: " + n.roles.keySet() + ")");
            return 0;
        }
        String key = (keyRaw == null) ? "" : keyRaw.trim();
        if (key.isEmpty()) {
            msg(p, "Key cannot be empty.");
            return 0;
        }
        n.automation.trustKey(key, roleId);
        data.m_77762_();
        msg(p, "Trusted automation key '" + key + "' as role='" + roleId + "'.");
        return 1;
    }

    /**
     * Removes a trusted UUID and reports whether it was present. `data.m_77762_()` is called
     * whether or not anything was removed.
     */
    private static int automationRemoveUuid(CommandContext<CommandSourceStack> ctx, UUID targetUuid) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        if (!requirePerm(p, data, NairPerm.AUTOMATION_MANAGE)) return 0;
        UUID nid = data.getNationIdOf(p.m_20148_());
        Nation n = data.getNation(nid);
        if (n == null) return 0;
        boolean ok = n.automation.untrustUuidBool(targetUuid);
        data.m_77762_();
        msg(p, ok ? "Removed trust for UUID " + targetUuid : "That UUID wasn't trusted.");
        return ok ? 1 : 0;
    }

    /**
     * The key argument is a greedy string, so the rest of the line after `removeKey` becomes the
     * key. It is trimmed the same way as in `automationAddKey`, which keeps the stored and removed
     * forms matching.
     */
    private static int automationRemoveKey(CommandContext<CommandSourceStack> ctx, String keyRaw) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        if (!requirePerm(p, data, NairPerm.AUTOMATION_MANAGE)) return 0;
        UUID nid = data.getNationIdOf(p.m_20148_());
        Nation n = data.getNation(nid);
        if (n == null) return 0;
        String key = (keyRaw == null) ? "" : keyRaw.trim();
        boolean ok = n.automation.untrustKeyBool(key);
        data.m_77762_();
        msg(p, ok ? "Removed trust for key '" + key + "'" : "That key wasn't trusted.");
        return ok ? 1 : 0;
    }

    private static int automationList(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;
        var data = data(ctx.getSource().m_81377_());
        if (!requireNation(p, data)) return 0;
        if (!requirePerm(p, data, NairPerm.AUTOMATION_MANAGE)) return 0;
        UUID nid = data.getNationIdOf(p.m_20148_());
        Nation n = data.getNation(nid);
        if (n == null) return 0;
        msg(p, "Trusted automation UUIDs: " + (n.automation.getTrustedUuids().isEmpty() ? "<none>" : n.automation.getTrustedUuids()));
        msg(p, "Trusted automation keys: " + (n.automation.getTrustedKeys().isEmpty() ? "<none>" : n.automation.getTrustedKeys()));
        return 1;
    }

    /**
     * Prints diagnostics for the caller's current chunk. It shows the dimension and chunk
     * coordinates, the points config and the claim owner UUID. For a nation member it adds nation
     * points, outpost adjacency checks and the claim cost, the same cost `autoClaimCapital`
     * spends. A caller without a nation gets only the first part.
     */
    private static int nairDebug(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx);
        if (p == null) return 0;

        MinecraftServer s = ctx.getSource().m_81377_();
        NairSavedData data = NairSavedData.get(s);

        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim = p.m_9236_().m_46472_();
        int cx = p.m_146902_().f_45578_;
        int cz = p.m_146902_().f_45579_;

        Nation n = data.getNationOf(p.m_20148_());

        UUID owner = OpacBridge.getClaimOwner(s, dim, cx, cz);

        msg(p, "=== Nair Debug ===");
        msg(p, "Dim=" + dim.m_135782_() + " chunk=(" + cx + "," + cz + ")");
        msg(p, "PointsEnabled=" + data.pointsEnabled() + " pointsPerHour=" + NairConfig.POINTS_PER_HOUR_PER_PLAYER.get());
        msg(p, "ClaimOwnerUUID=" + (owner == null ? "none" : owner.toString()));

        // A claim owner UUID is resolved first as a nation id and then as a nation leader. This
        // covers both the nation-id owner used by `autoClaimCapital` and any claim held by a
        // leader.
        if (owner != null) {
            Nation ownerNation = data.getNation(owner);
            if (ownerNation == null) ownerNation = data.getNationByLeader(owner);
            msg(p, "ResolvedOwnerNation=" + (ownerNation == null ? "none" : (ownerNation.name + " [" + ownerNation.abbreviation + "]")));
        }

        if (n == null) {
            msg(p, "YouAreInNation=none");
            return 1;
        }

        msg(p, "YouAreInNation=" + n.name + " [" + n.abbreviation + "] id=" + n.id);
        msg(p, "NationPoints=" + data.getNationPoints(n.id));

        // Claimability diagnostics
        org.fenlazo.outpost.OutpostSavedData osd =
                org.fenlazo.outpost.OutpostSavedData.get(s.m_129783_());

        // Passes the leader's UUID along with the nation id, so adjacency can count chunks owned
        // under either id.
        boolean nearAnchor =
                org.fenlazo.outpost.OutpostClaimHelper.ownsNearbyNonOutpostChunk5x5(
                        s, n.id, n.leader, dim, osd, cx, cz);

        boolean withinOutpost =
                org.fenlazo.outpost.OutpostClaimHelper.isWithinAnyOutpost3x3(
                        n.id, dim, osd, cx, cz);

        msg(p, "Anchor5x5=" + nearAnchor + " withinOutpost3x3=" + withinOutpost);

        // Shows both the raw calculator cost and the `effectiveCost` figure. Unlike
        // `autoClaimCapital`, the raw cost is not clamped at 0 before `effectiveCost` here.
        org.fenlazo.claim.ClaimCost cost =
                org.fenlazo.claim.ClaimCostCalculator.calculate(s, n, dim, cx, cz);

        msg(p, "ClaimCostRaw=" + cost.cost()
                + " effective=" + data.effectiveCost(cost.cost())
                + " discount=" + cost.discountApplied()
                + " increase=" + cost.increaseApplied());

        return 1;
    }
}
