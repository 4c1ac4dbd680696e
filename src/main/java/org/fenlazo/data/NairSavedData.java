/*
 * Keeps all nation state for the server in one saved object: nations with their roles and members,
 * a reverse player-to-nation index, per-player playtime counters, invites, join requests, and ally
 * and enemy links that the mutators write in both directions. load rebuilds every map from a tag
 * and m_7176_ writes them back in the same list shapes, so the two must change together when a
 * field is added. Membership is held in three places (Nation.members, Nation.memberRole and
 * playerNation), and createNation, joinNation, leaveNation and kickFromNation update all three.
 * Playtime enters through addPlaytimeSeconds and becomes whole-hour point awards in
 * awardUnassignedPlaytimeToNation, which pays through addNationPoints. Permission checks map a
 * player to a role of the owning nation by membership, automation registration or relation.
 */
package org.fenlazo.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;

import org.fenlazo.config.NairConfig;
import org.fenlazo.perm.NairPerm;

/**
 * Server-wide nation state kept under one key: nations, memberships, playtime bookkeeping,
 * invites, requests and relations. Every mutating method calls m_77762_ except addPlaytimeSeconds,
 * addPlaytimeAccountedSeconds and setPointBankSeconds, which leave that to the caller.
 */
public class NairSavedData extends SavedData {
    /**
     * Nations keyed by nation id; a nation made through the leader-only createNation overload uses
     * the leader's UUID as its id.
     */
    private final Map<UUID, Nation> nations = new HashMap<>();
    /**
     * Reverse index from player to nation id; getNationIdOf, canCreateNation, acceptInvite and the
     * permission checks read it, so it must agree with each Nation's members.
     */
    private final Map<UUID, UUID> playerNation = new HashMap<>();
    /**
     * Lifetime playtime seconds per player; canCreateNation compares it with the configured
     * minimum, and awardUnassignedPlaytimeToNation measures new time against
     * playtimeAccountedSeconds.
     */
    private final Map<UUID, Integer> playtimeSeconds = new HashMap<>();

    // Tracks how much of playtimeSeconds has already been converted into nation points for each player.
    private final Map<UUID, Integer> playtimeAccountedSeconds = new HashMap<>();

    // Sub-hour remainder (0..3599 seconds) per player for nation point generation.
    private final Map<UUID, Integer> nationPointBankSeconds = new HashMap<>();
    // nation -> pending join requests (player)
    private final Map<UUID, Set<UUID>> pendingJoinRequests = new HashMap<>();
    /**
     * Player to the nation ids that invited them; acceptInvite and declineInvite drop emptied
     * sets, and joinNation removes the player's whole entry.
     */
    private final Map<UUID, Set<UUID>> pendingInvitesByPlayer = new HashMap<>();
    /**
     * Nation to allied nations; acceptAlly and removeAlly always touch both directions, so a
     * lookup from either side agrees.
     */
    private final Map<UUID, Set<UUID>> allies = new HashMap<>();
    /**
     * Nation to enemy nations, written in both directions by setEnemy.
     */
    private final Map<UUID, Set<UUID>> enemies = new HashMap<>();
    /**
     * Target nation to the nations asking to ally with it; entries leave on acceptAlly or
     * denyAlly, or when either nation is disbanded.
     */
    private final Map<UUID, Set<UUID>> pendingAllyRequesters = new HashMap<>();

    /**
     * Both overloads return the single instance stored under fenlazo, whichever level
     * they start from.
     */
    public static NairSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(NairSavedData::load, NairSavedData::new, "fenlazo");
    }

    /**
     * Goes through the server, so every ServerLevel yields the same shared object.
     */
    public static NairSavedData get(ServerLevel level) {
        return get(level.m_7654_());
    }

    /**
     * Any entry whose UUID string does not parse is skipped instead of failing the load, and
     * absent numeric keys fall back to defaults. Example: a nation tag with no color, points or
     * createdAt gets 0x66CCFF, 0 and the current time; since m_7176_ always writes createdAt, that
     * time sticks after the next save.
     */
    public static NairSavedData load(CompoundTag tag) {
        NairSavedData d = new NairSavedData();

        ListTag nationsList = tag.m_128437_("nations", 10);
        for (int i = 0; i < nationsList.size(); i++) {
            CompoundTag nt = nationsList.m_128728_(i);
            UUID id = uuidOrNull(nt.m_128461_("id"));
            if (id == null) continue;

            Nation n = new Nation(id);
            n.name = nt.m_128461_("name");
            n.abbreviation = nt.m_128461_("abbr");
            // abbreviation and abbr, like color and colorRGB, are duplicate fields; both are set
            // from one stored value so readers of either see the same thing.
            n.abbr = n.abbreviation;
            n.color = nt.m_128441_("color") ? nt.m_128451_("color") : 0x66CCFF;
            n.colorRGB = n.color;
            n.points = nt.m_128441_("points") ? nt.m_128451_("points") : 0;
            n.warDebtPoints = nt.m_128441_("warDebt") ? nt.m_128451_("warDebt") : 0;
            n.claimedChunks = nt.m_128441_("claimed") ? nt.m_128451_("claimed") : 0;
            n.createdAtMs = nt.m_128441_("createdAt") ? nt.m_128454_("createdAt") : System.currentTimeMillis();
            // Applications default to enabled when the key is absent; only a stored false turns
            // them off.
            n.applicationsEnabled = !nt.m_128441_("appsEnabled") || nt.m_128471_("appsEnabled");
            n.discordForumThreadId = nt.m_128461_("discordThreadId");
            n.discordForumMessageId = nt.m_128461_("discordMessageId");

            // Automation settings
            if (nt.m_128425_("automation", 10)) {
                n.automation.readFromTag(nt.m_128469_("automation"));
            }

            // A missing or malformed leader string leaves the leader null.
            n.leader = uuidOrNull(nt.m_128461_("leader"));

            ListTag rolesList = nt.m_128437_("roles", 10);
            for (int r = 0; r < rolesList.size(); r++) {
                CompoundTag rt = rolesList.m_128728_(r);
                Role role = Role.fromTag(rt);
                // Roles are keyed by id, so a role with a null or empty id cannot be stored and is
                // dropped.
                if (role.id != null && !role.id.isEmpty()) {
                    n.roles.put(role.id, role);
                }
            }

            ListTag memList = nt.m_128437_("members", 10);
            for (int m = 0; m < memList.size(); m++) {
                CompoundTag mt = memList.m_128728_(m);
                UUID pid = uuidOrNull(mt.m_128461_("id"));
                if (pid == null) continue;
                String roleId = mt.m_128461_("role");
                // Members stored without a role get the member role, the same fallback m_7176_
                // writes for a null role.
                if (roleId == null || roleId.isEmpty()) roleId = "member";

                n.members.put(pid, roleId);
                n.memberRole.put(pid, roleId);
                // The reverse index is rebuilt from member lists; if a player appears under two
                // nations, the one read later wins.
                d.playerNation.put(pid, id);
            }

            // Runs once the stored roles and members are in place, before the nation is
            // registered.
            n.ensureDefaults();
            d.nations.put(id, n);
        }

        ListTag ptList = tag.m_128437_("playtime", 10);
        for (int i = 0; i < ptList.size(); i++) {
            CompoundTag t = ptList.m_128728_(i);
            UUID pid = uuidOrNull(t.m_128461_("id"));
            if (pid == null) continue;
            // Playtime is kept as stored, zero and negative values included.
            d.playtimeSeconds.put(pid, t.m_128451_("sec"));
        }

        // Playtime accounted (to prevent double counting in nation point generation)
        ListTag ptaList = tag.m_128437_("playtimeAccounted", 10);
        for (int i = 0; i < ptaList.size(); i++) {
            CompoundTag t = ptaList.m_128728_(i);
            UUID id = uuidOrNull(t.m_128461_("id"));
            if (id == null) continue;
            int sec = t.m_128451_("sec");
            // Only positive accounted totals are kept; an absent entry reads as 0 through
            // getOrDefault, so dropping zeros changes nothing.
            if (sec > 0) d.playtimeAccountedSeconds.put(id, sec);
        }

        // Nation point bank (sub-hour remainder)
        ListTag pbList = tag.m_128437_("pointBank", 10);
        for (int i = 0; i < pbList.size(); i++) {
            CompoundTag t = pbList.m_128728_(i);
            UUID pid = uuidOrNull(t.m_128461_("id"));
            if (pid == null) continue;
            // Bank values are loaded unclamped; awardUnassignedPlaytimeToNation turns a negative
            // one into 0 when it reads it.
            d.nationPointBankSeconds.put(pid, t.m_128451_("sec"));
        }

        ListTag jrList = tag.m_128437_("joinRequests", 10);
        for (int i = 0; i < jrList.size(); i++) {
            CompoundTag t = jrList.m_128728_(i);
            UUID nid = uuidOrNull(t.m_128461_("nation"));
            if (nid == null) continue;
            ListTag ppl = t.m_128437_("players", 8);
            Set<UUID> set = new HashSet<>();
            for (int j = 0; j < ppl.size(); j++) {
                UUID pid = uuidOrNull(ppl.m_128778_(j));
                if (pid != null) set.add(pid);
            }
            // Nations with no valid requesters get no entry, which the getOrDefault reads treat
            // the same as an empty set.
            if (!set.isEmpty()) d.pendingJoinRequests.put(nid, set);
        }

        ListTag invList = tag.m_128437_("invites", 10);
        for (int i = 0; i < invList.size(); i++) {
            CompoundTag t = invList.m_128728_(i);
            UUID pid = uuidOrNull(t.m_128461_("player"));
            if (pid == null) continue;
            ListTag ns = t.m_128437_("nations", 8);
            Set<UUID> set = new HashSet<>();
            for (int j = 0; j < ns.size(); j++) {
                UUID nid = uuidOrNull(ns.m_128778_(j));
                if (nid != null) set.add(nid);
            }
            if (!set.isEmpty()) d.pendingInvitesByPlayer.put(pid, set);
        }

        // All three relation maps share one layout: a nation id and its list of other nation ids.
        d.loadRelationMap(tag, "allies", d.allies);
        d.loadRelationMap(tag, "enemies", d.enemies);
        d.loadRelationMap(tag, "pendingAllyReq", d.pendingAllyRequesters);

        return d;
    }

    /**
     * Links are loaded one direction at a time exactly as written, so two-way agreement after load
     * depends on what was saved.
     */
    private void loadRelationMap(CompoundTag root, String key, Map<UUID, Set<UUID>> target) {
        ListTag list = root.m_128437_(key, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            UUID nid = uuidOrNull(t.m_128461_("nation"));
            if (nid == null) continue;
            ListTag others = t.m_128437_("others", 8);
            Set<UUID> set = new HashSet<>();
            for (int j = 0; j < others.size(); j++) {
                UUID oid = uuidOrNull(others.m_128778_(j));
                if (oid != null) set.add(oid);
            }
            if (!set.isEmpty()) target.put(nid, set);
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag nationsList = new ListTag();
        for (Nation n : nations.values()) {
            if (n == null) continue;
            n.ensureDefaults();

            CompoundTag nt = new CompoundTag();
            nt.m_128359_("id", n.id.toString());
            nt.m_128359_("name", n.name == null ? "" : n.name);
            nt.m_128359_("abbr", n.abbreviation == null ? "" : n.abbreviation);
            nt.m_128405_("color", n.color);
            nt.m_128405_("points", n.points);
            nt.m_128405_("warDebt", Math.max(0, n.warDebtPoints));
            nt.m_128405_("claimed", n.claimedChunks);
            nt.m_128356_("createdAt", n.createdAtMs);
            nt.m_128379_("appsEnabled", n.applicationsEnabled);
            if (n.leader != null) nt.m_128359_("leader", n.leader.toString());
            if (n.discordForumThreadId != null && !n.discordForumThreadId.isEmpty()) nt.m_128359_("discordThreadId", n.discordForumThreadId);
            if (n.discordForumMessageId != null && !n.discordForumMessageId.isEmpty()) nt.m_128359_("discordMessageId", n.discordForumMessageId);

            // Automation settings
            nt.m_128365_("automation", n.automation.toTag());

            ListTag rolesList = new ListTag();
            for (Role r : n.roles.values()) {
                if (r == null) continue;
                rolesList.add(r.toTag());
            }
            nt.m_128365_("roles", rolesList);

            ListTag memList = new ListTag();
            for (Map.Entry<UUID, String> e : n.members.entrySet()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128359_("id", e.getKey().toString());
                // A null role id is written as member, matching load's fallback.
                mt.m_128359_("role", e.getValue() == null ? "member" : e.getValue());
                memList.add(mt);
            }
            nt.m_128365_("members", memList);

            nationsList.add(nt);
        }
        tag.m_128365_("nations", nationsList);

        ListTag ptList = new ListTag();
        for (Map.Entry<UUID, Integer> e : playtimeSeconds.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", e.getKey().toString());
            t.m_128405_("sec", e.getValue());
            ptList.add(t);
        }
        tag.m_128365_("playtime", ptList);


        // Playtime accounted (prevents double counting in nation point generation)
        ListTag ptaList = new ListTag();
        for (Map.Entry<UUID, Integer> e : playtimeAccountedSeconds.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", e.getKey().toString());
            t.m_128405_("sec", e.getValue());
            ptaList.add(t);
        }
        tag.m_128365_("playtimeAccounted", ptaList);

        // Nation point bank (sub-hour remainder)
        ListTag pbList = new ListTag();
        for (Map.Entry<UUID, Integer> e : nationPointBankSeconds.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", e.getKey().toString());
            t.m_128405_("sec", e.getValue());
            pbList.add(t);
        }
        tag.m_128365_("pointBank", pbList);

        ListTag jrList = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> e : pendingJoinRequests.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("nation", e.getKey().toString());
            ListTag ppl = new ListTag();
            for (UUID pid : e.getValue()) {
                ppl.add(StringTag.m_129297_(pid.toString()));
            }
            t.m_128365_("players", ppl);
            jrList.add(t);
        }
        tag.m_128365_("joinRequests", jrList);

        ListTag invList = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> e : pendingInvitesByPlayer.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("player", e.getKey().toString());
            ListTag ns = new ListTag();
            for (UUID nid : e.getValue()) {
                ns.add(StringTag.m_129297_(nid.toString()));
            }
            t.m_128365_("nations", ns);
            invList.add(t);
        }
        tag.m_128365_("invites", invList);

        // Empty sets left behind by the computeIfAbsent calls in remove paths are written too, as
        // entries with an empty list; load skips them, so they vanish after a reload.
        tag.m_128365_("allies", saveRelationMap(allies));
        tag.m_128365_("enemies", saveRelationMap(enemies));
        tag.m_128365_("pendingAllyReq", saveRelationMap(pendingAllyRequesters));

        return tag;
    }

    /**
     * Inverse of loadRelationMap: one compound per nation with its nation id and the string list
     * of other ids.
     */
    private ListTag saveRelationMap(Map<UUID, Set<UUID>> map) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> e : map.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("nation", e.getKey().toString());
            ListTag others = new ListTag();
            for (UUID oid : e.getValue()) {
                others.add(StringTag.m_129297_(oid.toString()));
            }
            t.m_128365_("others", others);
            list.add(t);
        }
        return list;
    }

    // ===== Read/Query =====
    public Map<UUID, Nation> getNationsView() {
        // Read-only view of the live map: later changes show through, but callers cannot add or
        // remove nations through it.
        return Collections.unmodifiableMap(nations);
    }

    public Collection<Nation> getAllNations() {
        // Unlike getNationsView, returns the live values collection without a wrapper.
        return nations.values();
    }

    public UUID getNationIdOf(UUID playerId) {
        return playerId == null ? null : playerNation.get(playerId);
    }

    public Nation getNation(UUID nationId) {
        return nationId == null ? null : nations.get(nationId);
    }

    public Nation getNationOf(UUID playerId) {
        UUID nid = getNationIdOf(playerId);
        return nid == null ? null : nations.get(nid);
    }

    /**
     * Linear scan; if several nations share a leader, the first in HashMap order is returned.
     */
    public Nation getNationByLeader(UUID leaderId) {
        if (leaderId == null) return null;
        for (Nation n : nations.values()) {
            if (leaderId.equals(n.leader)) return n;
        }
        return null;
    }


    // ===== Nation points =====
    public int getNationPoints(UUID nationId) {
        Nation n = getNation(nationId);
        // Negative stored points read as 0, so unknown nations and overdrawn ones look alike.
        return n == null ? 0 : Math.max(0, n.points);
    }

    /**
     * Spend points for an action. If successful, deducts immediately.
     *
     * If PointsEnabled=false, spending is treated as always successful and points are not deducted.
     */
    public boolean spendNationPoints(UUID nationId, int amount) {
        // Non-positive amounts succeed without touching anything, and with points disabled the
        // spend succeeds even for a nation id that does not exist. Example: points 5, amount 8
        // returns false and deducts nothing.
        if (amount <= 0) return true;
        if (!pointsEnabled()) return true;
        Nation n = getNation(nationId);
        if (n == null) return false;
        if (n.points < amount) return false;
        n.points -= amount;
        m_77762_();
        return true;
    }

    public boolean pointsEnabled() {
        // Any Throwable from reading the config counts as points enabled.
        try {
            return NairConfig.POINTS_ENABLED.get();
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Example: with points on, a cost of -3 becomes 0 and 25 stays 25; with points off every cost
     * becomes 0.
     */
    public int effectiveCost(int cost) {
        if (!pointsEnabled()) return 0;
        return Math.max(0, cost);
    }

    /**
     * Returns true if the nation can afford the given cost.
     * If PointsEnabled=false, all nations are treated as able to afford all costs.
     */
    public boolean canAfford(UUID nationId, int cost) {
        if (!pointsEnabled()) return true;
        // Negative costs count as 0, and getNationPoints never returns less than 0, so they are
        // always affordable.
        return getNationPoints(nationId) >= Math.max(0, cost);
    }

    /**
     * Add points (can be negative). If PointsEnabled=false, this does nothing.
     */
    public void addNationPoints(UUID nationId, int delta) {
        if (!pointsEnabled()) return;
        Nation n = getNation(nationId);
        if (n == null) return;

        // Repay war debt first (only when gaining points)
        if (delta > 0 && n.warDebtPoints > 0) {
            int pay = Math.min(delta, Math.max(0, n.warDebtPoints));
            n.warDebtPoints = Math.max(0, n.warDebtPoints - pay);
            delta -= pay;
        }

        // A loss larger than the balance empties it rather than going negative.
        n.points = Math.max(0, n.points + delta);
        m_77762_();
    }

    /**
     * Spend points or accumulate the unpaid remainder as war debt.
     * Returns the amount actually paid now.
     *
     * NOTE: War debt will only be repaid when the nation earns points via addNationPoints().
     */
    public int spendNationPointsOrDebt(UUID nationId, int amount) {
        if (amount <= 0) return 0;
        if (!pointsEnabled()) return 0;
        Nation n = getNation(nationId);
        if (n == null) return 0;

        // Example: points 40 and amount 100 pays 40, leaves points 0, raises debt by 60 and
        // returns 40. The outer max keeps a negative stored balance from producing a negative
        // payment.
        int paidNow = Math.max(0, Math.min(n.points, amount));
        n.points -= paidNow;

        int remaining = amount - paidNow;
        if (remaining > 0) {
            n.warDebtPoints = Math.max(0, n.warDebtPoints + remaining);
        }

        m_77762_();
        return paidNow;
    }

    public void addNationClaimedChunk(UUID nationId, int delta) {
        Nation n = getNation(nationId);
        if (n == null) return;
        // Negative deltas release chunks, but the count never drops below zero.
        n.claimedChunks = Math.max(0, n.claimedChunks + delta);
        m_77762_();
    }

    public int getPlaytimeSeconds(UUID playerId) {
        return playerId == null ? 0 : playtimeSeconds.getOrDefault(playerId, 0);
    }


    /**
     * Awards nation points for the player's playtime not yet accounted since the last call.
     *
     * Implementation detail:
     * - Accumulates unaccounted time into a per-player "sub-hour bank".
     * - Awards points only for full hours; remainder is saved for the next call.
     */
    public void awardUnassignedPlaytimeToNation(UUID playerId, UUID nationId) {
        // Worked example with 10 points per hour: total 9000, accounted 1800 and bank 600 give
        // delta 7200, bank 7800, 2 hours and remainder 600, so the nation gains 20 points, less
        // any war debt repaid first.
        if (playerId == null || nationId == null) return;

        int total = Math.max(0, getPlaytimeSeconds(playerId));
        int accounted = Math.max(0, playtimeAccountedSeconds.getOrDefault(playerId, 0));
        int delta = Math.max(0, total - accounted);

        // Always bump accounted so unassigned time is not double-counted.
        playtimeAccountedSeconds.put(playerId, total);

        // A rate of zero or less disables awards the same way PointsEnabled=false does.
        int perHour = Math.max(0, NairConfig.POINTS_PER_HOUR_PER_PLAYER.get());
        boolean pointsEnabled = NairConfig.POINTS_ENABLED.get() && perHour > 0;

        if (!pointsEnabled || delta <= 0) {
            // Still persist accounted progress.
            m_77762_();
            return;
        }

        int bank = Math.max(0, nationPointBankSeconds.getOrDefault(playerId, 0)) + delta;
        int hours = bank / 3600;
        int remainder = bank % 3600;

        // The stored remainder is always in 0..3599 after this step.
        nationPointBankSeconds.put(playerId, remainder);

        if (hours > 0) {
            // addNationPoints repays war debt before crediting points.
            addNationPoints(nationId, hours * perHour);
        }

        m_77762_();
    }

    /** The points ticker banks a member's seconds itself, so they count as accounted. */
    public void addPlaytimeAccountedSeconds(UUID playerId, int seconds) {
        // No clamping or m_77762_ here; merge creates the entry on first use.
        if (playerId != null) playtimeAccountedSeconds.merge(playerId, seconds, Integer::sum);
    }

    public boolean addPlaytimeSeconds(UUID playerId, int seconds) {
        // Null players and non-positive amounts are rejected and reported with false.
        if (playerId == null || seconds <= 0) return false;
        playtimeSeconds.put(playerId, playtimeSeconds.getOrDefault(playerId, 0) + seconds);
        return true;
    }

    /** Access to the internal sub-hour bank. */
    public int getPointBankSeconds(UUID playerId) {
        return playerId == null ? 0 : nationPointBankSeconds.getOrDefault(playerId, 0);
    }

    public void setPointBankSeconds(UUID playerId, int seconds) {
        if (playerId == null) return;
        // Non-positive values remove the entry instead of storing it.
        if (seconds <= 0) nationPointBankSeconds.remove(playerId);
        else nationPointBankSeconds.put(playerId, seconds);
    }

    public boolean canCreateNation(UUID playerId) {
        if (playerId == null) return false;
        // The leader scan also catches a leader whose playerNation entry is missing, so nobody
        // founds a second nation.
        if (getNationIdOf(playerId) != null) return false;
        if (getNationByLeader(playerId) != null) return false;

        // A negative configured minimum counts as 0.
        int need = Math.max(0, NairConfig.NATION_CREATION_MIN_PLAYTIME_SECONDS.get());
        return getPlaytimeSeconds(playerId) >= need;
    }

    // ===== Invites / Requests =====
    public List<UUID> getInvitesForPlayer(UUID playerId) {
        if (playerId == null) return List.of();
        // A copy, so later invites or removals do not change the returned list; its order follows
        // the set and is not fixed.
        return List.copyOf(pendingInvitesByPlayer.getOrDefault(playerId, Set.of()));
    }

    public boolean hasInvite(UUID playerId, UUID nationId) {
        if (playerId == null || nationId == null) return false;
        return pendingInvitesByPlayer.getOrDefault(playerId, Set.of()).contains(nationId);
    }

    public void invitePlayer(UUID targetPlayerId, UUID nationId) {
        if (targetPlayerId == null || nationId == null) return;
        // Inviting twice leaves one entry. Nation existence is checked later by joinNation and the
        // player's freedom by acceptInvite.
        pendingInvitesByPlayer.computeIfAbsent(targetPlayerId, k -> new HashSet<>()).add(nationId);
        m_77762_();
    }

    public void clearInvites(UUID playerId) {
        if (playerId == null) return;
        pendingInvitesByPlayer.remove(playerId);
        m_77762_();
    }

    public boolean acceptInvite(UUID playerId, UUID nationId) {
        if (playerId == null || nationId == null) return false;
        // This check comes before removal, so a player already in a nation keeps the invite.
        if (getNationIdOf(playerId) != null) return false;
        Set<UUID> set = pendingInvitesByPlayer.get(playerId);
        // set.remove both checks for the invite and consumes it in one step.
        if (set == null || !set.remove(nationId)) return false;
        if (set.isEmpty()) pendingInvitesByPlayer.remove(playerId);
        // joinNation also drops every other invite the player holds.
        joinNation(playerId, nationId, "member");
        m_77762_();
        return true;
    }

    public boolean declineInvite(UUID playerId, UUID nationId) {
        if (playerId == null || nationId == null) return false;
        Set<UUID> set = pendingInvitesByPlayer.get(playerId);
        if (set == null) return false;
        boolean ok = set.remove(nationId);
        // An emptied set is removed even when the given nation was not in it.
        if (set.isEmpty()) pendingInvitesByPlayer.remove(playerId);
        if (ok) m_77762_();
        return ok;
    }

    public void setApplicationsEnabled(UUID nationId, boolean enabled) {
        Nation n = getNation(nationId);
        if (n == null) return;
        n.applicationsEnabled = enabled;
        m_77762_();
    }

    public boolean isApplicationsEnabled(UUID nationId) {
        Nation n = getNation(nationId);
        // Unknown nations count as closed.
        return n != null && n.applicationsEnabled;
    }

    public List<UUID> getJoinRequestsForNation(UUID nationId) {
        if (nationId == null) return List.of();
        return List.copyOf(pendingJoinRequests.getOrDefault(nationId, Set.of()));
    }

    public List<UUID> getPendingJoinRequestsForNation(UUID nationId) {
        // Same result as getJoinRequestsForNation.
        return getJoinRequestsForNation(nationId);
    }

    public void createJoinRequest(UUID applicant, UUID nationId) {
        if (applicant == null || nationId == null) return;
        // Requests from players already in a nation are ignored; repeated requests collapse in the
        // set. applicationsEnabled is not consulted here.
        if (getNationIdOf(applicant) != null) return;
        pendingJoinRequests.computeIfAbsent(nationId, k -> new HashSet<>()).add(applicant);
        m_77762_();
    }

    public boolean canApproveApplications(ServerPlayer approver, UUID nationId) {
        if (approver == null) return false;
        Nation n = getNation(nationId);
        if (n == null) return false;
        // The leader test reads the nation record, so it holds even when playerNation lacks the
        // leader.
        if (approver.m_20148_().equals(n.leader)) return true;
        // The leader always may approve. Anyone else needs NATION_EDIT through hasPerm, which
        // judges the approver's own nation, so the approver must belong to this one.
        return n.id.equals(getNationIdOf(approver.m_20148_())) && hasPerm(approver, NairPerm.NATION_EDIT);
    }

    /**
     * Returns true only when the applicant had a pending request and was still free; joinNation
     * then also credits their unaccounted playtime to this nation.
     */
    public boolean approveJoinRequest(UUID applicant, UUID nationId, long atMs) {
        Nation n = getNation(nationId);
        if (n == null || applicant == null) return false;
        boolean requested = pendingJoinRequests.computeIfAbsent(nationId, k -> new HashSet<>()).remove(applicant);
        // Only a pending request is approved, and not once its player has joined another nation;
        // such a request is dropped.
        boolean ok = requested && getNationIdOf(applicant) == null;
        if (ok) joinNation(applicant, nationId, "member");
        m_77762_();
        return ok;
    }

    public void denyJoinRequest(UUID applicant, UUID nationId) {
        if (applicant == null || nationId == null) return;
        // The computeIfAbsent may leave an empty set for the nation, which m_7176_ writes and the
        // next load discards.
        pendingJoinRequests.computeIfAbsent(nationId, k -> new HashSet<>()).remove(applicant);
        m_77762_();
    }

    /**
     * Only online members of this nation are considered, and each must pass
     * canApproveApplications, so the leader and NATION_EDIT holders get msg while players outside
     * the nation never do.
     */
    public void notifyApproversOnline(MinecraftServer server, UUID nationId, String msg) {
        if (server == null || nationId == null || msg == null) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            UUID nid = getNationIdOf(p.m_20148_());
            if (nid == null || !nid.equals(nationId)) continue;
            if (canApproveApplications(p, nationId)) {
                p.m_213846_(Component.m_237113_(msg));
            }
        }
    }

    /**
     * Drops the player from both member maps; the index is cleared only if it still points at this
     * nation, so a player who has since joined another keeps that membership.
     */
    public void kickFromNation(UUID nationId, UUID playerId) {
        if (nationId == null || playerId == null) return;
        Nation n = getNation(nationId);
        if (n == null) return;
        n.memberRole.remove(playerId);
        n.members.remove(playerId);
        UUID cur = playerNation.get(playerId);
        if (nationId.equals(cur)) playerNation.remove(playerId);
        m_77762_();
    }

    // ===== Nation lifecycle =====
    public Nation createNation(UUID leaderPlayerId, String name, String abbr, int rgb, long createdAtMs) {
        // The leader's UUID doubles as the nation id; canCreateNation keeps a leader from founding
        // twice.
        UUID nationId = leaderPlayerId;
        return createNation(nationId, name, abbr, leaderPlayerId, rgb, createdAtMs);
    }

    public Nation createNation(UUID nationId, String name, String abbr, UUID leader, int rgb, long createdAtMs) {
        Nation n = new Nation(nationId);
        // A null name becomes Nation and a null abbreviation an empty string.
        n.name = name == null ? "Nation" : name;
        n.abbreviation = abbr == null ? "" : abbr;
        n.abbr = n.abbreviation;
        n.color = rgb;
        n.colorRGB = rgb;
        n.leader = leader;
        n.createdAtMs = createdAtMs;

        // Runs before the leader entries are written; with a null leader the nation starts with no
        // members.
        n.ensureDefaults();
        if (leader != null) {
            n.memberRole.put(leader, "leader");
            n.members.put(leader, "leader");
            playerNation.put(leader, nationId);
        }

        nations.put(nationId, n);
        m_77762_();
        return n;
    }

    public void leaveNation(UUID playerId) {
        if (playerId == null) return;
        // The removed index value tells which nation record to clean; a player in no nation
        // returns before m_77762_.
        UUID nid = playerNation.remove(playerId);
        if (nid == null) return;
        Nation n = getNation(nid);
        if (n != null) {
            n.memberRole.remove(playerId);
            n.members.remove(playerId);
        }
        m_77762_();
    }

    /**
     * Removes the nation and every reference to it in the index, relations, join requests, invites
     * and ally requests.
     */
    public void disbandNation(UUID nationId) {
        Nation n = nations.remove(nationId);
        if (n == null) return;

        // Remove mappings for all members of this nation
        for (UUID pid : new ArrayList<>(playerNation.keySet())) {
            UUID nid = playerNation.get(pid);
            if (nationId.equals(nid)) playerNation.remove(pid);
        }

        allies.remove(nationId);
        enemies.remove(nationId);
        // Also drop this nation from the relation sets of every other nation
        allies.values().forEach(set -> set.remove(nationId));
        enemies.values().forEach(set -> set.remove(nationId));
        pendingJoinRequests.remove(nationId);
        // The nation is removed from each player's invite set, but sets emptied this way stay in
        // the map.
        pendingInvitesByPlayer.values().forEach(set -> set.remove(nationId));
        pendingAllyRequesters.remove(nationId);
        pendingAllyRequesters.values().forEach(set -> set.remove(nationId));

        m_77762_();
    }

    /**
     * Does not remove the player from a nation they are already in; acceptInvite and
     * approveJoinRequest check that first.
     */
    public void joinNation(UUID playerId, UUID nationId, String roleId) {
        if (playerId == null || nationId == null) return;
        Nation n = getNation(nationId);
        if (n == null) return;

        n.ensureDefaults();
        // A null or empty role id becomes member.
        String rid = (roleId == null || roleId.isEmpty()) ? "member" : roleId;

        n.memberRole.put(playerId, rid);
        n.members.put(playerId, rid);
        playerNation.put(playerId, nationId);

        // Convert any not yet accounted playtime into points for the joined nation.
        awardUnassignedPlaytimeToNation(playerId, nationId);


        // Joining clears any pending invites
        pendingInvitesByPlayer.remove(playerId);

        m_77762_();
    }

    // ===== Lookup helpers =====
    public Nation findNationByNameOrAbbr(String s) {
        if (s == null) return null;
        String q = s.trim();
        if (q.isEmpty()) return null;

        for (Nation n : nations.values()) {
            if (n == null) continue;
            if (n.name != null && n.name.equalsIgnoreCase(q)) return n;
            if (n.abbreviation != null && n.abbreviation.equalsIgnoreCase(q)) return n;
            if (n.abbr != null && n.abbr.equalsIgnoreCase(q)) return n;
        }
        return null;
    }

    // ===== Relations =====
    public boolean isAllied(UUID a, UUID b) {
        if (a == null || b == null) return false;
        // Reads only a's set; this relies on the mutators writing both directions.
        return allies.getOrDefault(a, Set.of()).contains(b);
    }

    public boolean hasPendingAllyRequest(UUID targetNationId, UUID requesterNationId) {
        if (targetNationId == null || requesterNationId == null) return false;
        // Direction matters: pending requests are keyed by the target nation.
        return pendingAllyRequesters.getOrDefault(targetNationId, Set.of()).contains(requesterNationId);
    }

    public void requestAlly(UUID requesterNationId, UUID targetNationId) {
        if (requesterNationId == null || targetNationId == null) return;
        // A nation cannot ask itself, and repeated requests collapse in the set.
        if (requesterNationId.equals(targetNationId)) return;
        pendingAllyRequesters.computeIfAbsent(targetNationId, k -> new HashSet<>()).add(requesterNationId);
        m_77762_();
    }

    /**
     * Makes the alliance mutual whether or not a request was pending; enemy links are left as they
     * are.
     */
    public void acceptAlly(UUID targetNationId, UUID requesterNationId) {
        if (targetNationId == null || requesterNationId == null) return;
        pendingAllyRequesters.computeIfAbsent(targetNationId, k -> new HashSet<>()).remove(requesterNationId);
        allies.computeIfAbsent(targetNationId, k -> new HashSet<>()).add(requesterNationId);
        allies.computeIfAbsent(requesterNationId, k -> new HashSet<>()).add(targetNationId);
        m_77762_();
    }

    public void denyAlly(UUID targetNationId, UUID requesterNationId) {
        if (targetNationId == null || requesterNationId == null) return;
        pendingAllyRequesters.computeIfAbsent(targetNationId, k -> new HashSet<>()).remove(requesterNationId);
        m_77762_();
    }

    /**
     * Clears both directions; computeIfAbsent may leave empty sets, which disappear after a
     * reload.
     */
    public void removeAlly(UUID a, UUID b) {
        if (a == null || b == null) return;
        allies.computeIfAbsent(a, k -> new HashSet<>()).remove(b);
        allies.computeIfAbsent(b, k -> new HashSet<>()).remove(a);
        m_77762_();
    }

    /**
     * Sets or clears both directions in one call and leaves alliances alone, so a pair can be
     * allied and enemies at once.
     */
    public void setEnemy(UUID a, UUID b, boolean enemy) {
        if (a == null || b == null) return;
        if (enemy) {
            enemies.computeIfAbsent(a, k -> new HashSet<>()).add(b);
            enemies.computeIfAbsent(b, k -> new HashSet<>()).add(a);
        } else {
            enemies.computeIfAbsent(a, k -> new HashSet<>()).remove(b);
            enemies.computeIfAbsent(b, k -> new HashSet<>()).remove(a);
        }
        m_77762_();
    }

    public boolean isEnemyNation(UUID a, UUID b) {
        if (a == null || b == null) return false;
        return enemies.getOrDefault(a, Set.of()).contains(b);
    }

    // Relation accessors
    public Iterable<UUID> getAlliesNation(UUID nationId) {
        return List.copyOf(allies.getOrDefault(nationId, Set.of()));
    }

    public Iterable<UUID> getEnemiesNation(UUID nationId) {
        return List.copyOf(enemies.getOrDefault(nationId, Set.of()));
    }

    public Iterable<UUID> getPendingAllyRequesters(UUID nationId) {
        return List.copyOf(pendingAllyRequesters.getOrDefault(nationId, Set.of()));
    }

    // ===== Convenience API =====

    public boolean isAlly(UUID a, UUID b) {
        // Same lookup as isAllied.
        if (a == null || b == null) return false;
        return allies.getOrDefault(a, Set.of()).contains(b);
    }

    public boolean isEnemy(UUID a, UUID b) {
        if (a == null || b == null) return false;
        return enemies.getOrDefault(a, Set.of()).contains(b);
    }

    /**
     * Checks whether an actor player is allowed to perform an action on a target nation.
     * Same-nation members use their role perms. Non-members use ally/enemy/outsider role perms.
     */
    public boolean allowsAgainstNation(ServerPlayer actor, Nation ownerNation, NairPerm perm) {
        // Checks run in order: null checks, the OP_BYPASS check, same nation (leader, then role),
        // fake players by their registered role, then everyone else by relation. A null owner
        // nation allows the action. Example: an actor whose nation is both ally and enemy of the
        // owner is judged with the enemy role.
        if (actor == null || perm == null) return false;
        if (ownerNation == null) return true;

        // OP bypass (if enabled)
        if (NairConfig.OP_BYPASS.get() && actor.m_20310_(2)) return true;

        ownerNation.ensureDefaults();

        UUID actorNationId = getNationIdOf(actor.m_20148_());
        if (actorNationId != null && actorNationId.equals(ownerNation.id)) {
            // Same nation: leader auto allow, else role perms
            if (actor.m_20148_().equals(ownerNation.leader)) return true;
            Role r = ownerNation.getRole(actor.m_20148_());
            // A member with no resolvable role falls back to the member role.
            if (r == null) r = ownerNation.roles.get("member");
            return r != null && r.perms.allows(perm);
        }

		// Trusted FakePlayers act with the role they were registered with in the nation's automation settings.
		if (actor instanceof FakePlayer) {
			// The registration is looked up by the actor's UUID and the name taken from m_36316_.
			String rid = ownerNation.automation.getRoleFor(actor.m_20148_(), actor.m_36316_().getName());
			if (rid == null && NairConfig.AUTOMATION_AUTO_REGISTER_NEARBY.get()) {
				rid = tryAutoRegisterFakePlayerNearOwner(actor, ownerNation);
			}
			if (rid != null && !rid.isEmpty()) {
				Role r = ownerNation.getRoleById(rid);
				// A registered role id the nation no longer has falls back to member.
				if (r == null) r = ownerNation.roles.get("member");
				return r != null && r.perms.allows(perm);
			}
			// A fake player with no registered role is denied.
			return false;
		}

        // Non-members: ally/enemy configured roles (or neutral fallback)
        String relRoleId = "outsider";
        if (actorNationId != null) {
            if (isEnemy(ownerNation.id, actorNationId)) relRoleId = "enemy";
            else if (isAlly(ownerNation.id, actorNationId)) relRoleId = "ally";
        }
        Role relRole = ownerNation.getRoleById(relRoleId);
        // A missing relation role falls back to outsider; if that is missing too, the action is
        // denied.
        if (relRole == null) relRole = ownerNation.roles.get("outsider");
        return relRole != null && relRole.perms.allows(perm);
    }


    /**
     * String-key variant supporting per-flag overrides while retaining legacy fallback.
     */
    public boolean allowsAgainstNationKey(ServerPlayer actor, Nation ownerNation, String categoryId, String permId,
            String legacyPermId) {
        // Same order as allowsAgainstNation; only the final test differs, passing the category,
        // permission and legacy ids to perms.allows.
        if (actor == null) return false;
        if (ownerNation == null) return true;

        // OP bypass (if enabled)
        if (NairConfig.OP_BYPASS.get() && actor.m_20310_(2)) return true;

        ownerNation.ensureDefaults();

        UUID actorNationId = getNationIdOf(actor.m_20148_());
        if (actorNationId != null && actorNationId.equals(ownerNation.id)) {
            if (actor.m_20148_().equals(ownerNation.leader)) return true;
            Role r = ownerNation.getRole(actor.m_20148_());
            if (r == null) r = ownerNation.roles.get("member");
            return r != null && r.perms.allows(categoryId, permId, legacyPermId);
        }

		if (actor instanceof FakePlayer) {
			String rid = ownerNation.automation.getRoleFor(actor.m_20148_(), actor.m_36316_().getName());
			if (rid == null && NairConfig.AUTOMATION_AUTO_REGISTER_NEARBY.get()) {
				rid = tryAutoRegisterFakePlayerNearOwner(actor, ownerNation);
			}
			if (rid != null && !rid.isEmpty()) {
				Role r = ownerNation.getRoleById(rid);
				if (r == null) r = ownerNation.roles.get("member");
				return r != null && r.perms.allows(categoryId, permId, legacyPermId);
			}
			return false;
		}

        String relRoleId = "outsider";
        if (actorNationId != null) {
            if (isEnemy(ownerNation.id, actorNationId)) relRoleId = "enemy";
            else if (isAlly(ownerNation.id, actorNationId)) relRoleId = "ally";
        }
        Role relRole = ownerNation.getRoleById(relRoleId);
        if (relRole == null) relRole = ownerNation.roles.get("outsider");
        return relRole != null && relRole.perms.allows(categoryId, permId, legacyPermId);
    }


	/**
	 * Registers a FakePlayer in the nation's automation trust if a real player of that nation
	 * holding AUTOMATION_AUTO_REGISTER is nearby. The FakePlayer gets that player's role.
	 */
	private String tryAutoRegisterFakePlayerNearOwner(ServerPlayer fake, Nation ownerNation) {
		// Any Throwable along the way returns null, which makes the callers deny the fake player.
		try {
			if (fake == null || ownerNation == null) return null;
			double r = NairConfig.AUTOMATION_AUTO_REGISTER_RADIUS.get();
			Level level = fake.m_9236_();
			AABB aabb = fake.m_20191_().m_82400_(r);
			// Only real players in the box m_82400_ builds from the fake's bounds and the
			// configured radius are considered; the first that qualifies decides the role.
			List<ServerPlayer> near = level.m_6443_(ServerPlayer.class, aabb,
					p -> !(p instanceof FakePlayer));
			for (ServerPlayer p : near) {
				UUID pnid = getNationIdOf(p.m_20148_());
				if (pnid == null || !pnid.equals(ownerNation.id)) continue;
				// hasPerm judges the nearby player's own nation, already confirmed to be the
				// owner, so its leader and the OP_BYPASS check also pass here.
				if (!hasPerm(p, NairPerm.AUTOMATION_AUTO_REGISTER)) continue;
				Role pr = ownerNation.getRole(p.m_20148_());
				// A nearby player with no resolvable role gives the fake player the member role.
				String rid = (pr != null && pr.id != null && !pr.id.isEmpty()) ? pr.id : "member";
				ownerNation.automation.trustUuid(fake.m_20148_(), rid);
				m_77762_();
				return rid;
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

/**
 * Same result as hasPerm.
 */
public boolean hasNationPerm(ServerPlayer player, NairPerm perm) {
        return hasPerm(player, perm);
    }

    /**
     * Checks run in order: the OP_BYPASS check, membership, leadership, role. Unlike
     * allowsAgainstNation, a member whose role cannot be found is denied instead of falling back
     * to member.
     */
    public boolean hasPerm(ServerPlayer player, NairPerm perm) {
        if (player == null || perm == null) return false;

        if (NairConfig.OP_BYPASS.get() && player.m_20310_(2)) {
            return true;
        }

        Nation n = getNationOf(player.m_20148_());
        if (n == null) return false;

        if (player.m_20148_().equals(n.leader)) return true;

        n.ensureDefaults();
        Role r = n.getRole(player.m_20148_());
        if (r == null) return false;

        return r.perms.allows(perm);
    }

    /**
     * Null, empty or unparsable strings all yield null, so load can skip bad entries instead of
     * failing.
     */
    private static UUID uuidOrNull(String s) {
        try {
            if (s == null || s.isEmpty()) return null;
            return UUID.fromString(s);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
