/*
 * Runs the life cycle of wars between nations: declaration with a point cost, a two-step
 * negotiation of the start time, a timed start driven by tick, join requests from allies and third
 * parties, and surrender that can end the war. Methods that change a war load the war store and
 * the nation store from the server, change a WarRecord in place, call m_77762_ on the war store
 * and report the change through emit to EventEmitter. A war's status moves from PENDING to ACTIVE
 * in tick, and from ACTIVE to ENDED after a surrender leaves at most one combat side. Its
 * negotiation stage moves from WAITING_RECIPIENT to WAITING_DECLARER to LOCKED, or goes straight
 * to LOCKED once the scheduled start passes. Bad or disallowed input makes a method return null or
 * false, or do nothing, instead of throwing.
 */
package org.fenlazo.war;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.integration.EventEmitter;

/**
 * Holds no state of its own; all war state lives in the saved-data stores that each call fetches
 * from the server.
 */
public final class WarService {
    private WarService() {}

    /**
     * Creates a PENDING war and returns it. It returns null if any argument is null, if both
     * nations are the same, if either nation already has a war found by findActiveForNation, if
     * either nation is unknown, or if the attacker cannot pay. Points are spent only after every
     * other check has passed, so a refused declaration costs nothing.
     */
    public static WarRecord declareWar(MinecraftServer server, UUID attackerNation, UUID defenderNation, long proposedStartMs) {
        if (server == null || attackerNation == null || defenderNation == null) return null;
        if (attackerNation.equals(defenderNation)) return null;

        NairSavedData data = NairSavedData.get(server.m_129783_());
        WarSavedData wars = WarSavedData.get(server.m_129783_());

        // The lookup result is not status-checked here, so any war it returns for either nation
        // blocks a new declaration.
        if (wars.findActiveForNation(attackerNation) != null) return null;
        if (wars.findActiveForNation(defenderNation) != null) return null;

        Nation atk = data.getNation(attackerNation);
        Nation def = data.getNation(defenderNation);
        if (atk == null || def == null) return null;

        // Clamped at zero so that a negative configured cost cannot hand the attacker points.
        int cost = Math.max(0, NairConfig.WAR_DECLARE_COST.get());
        if (!data.spendNationPoints(attackerNation, cost)) return null;

        long now = System.currentTimeMillis();
        // A start in the past is pulled up to now. For example, a proposal for 5 minutes ago
        // becomes now, and tick will lock the negotiation and try to start the war on its next
        // run.
        long start = Math.max(now, proposedStartMs);
        WarRecord w = new WarRecord();
        w.id = UUID.randomUUID();
        w.attackerNation = attackerNation;
        w.defenderNation = defenderNation;
        w.createdAtMs = now;
        w.proposedStartMs = start;
        // proposedStartMs keeps the declared time as the anchor for the defender's window, while
        // scheduledStartMs is the value that later steps move.
        w.scheduledStartMs = start;
        w.negotiationStage = WarNegotiationStage.WAITING_RECIPIENT;
        w.status = WarStatus.PENDING;
        // The declarer always takes side A and the defender side B; tick checks only these two
        // keys when deciding whether the war can start.
        w.addToSide(attackerNation, "A", WarParticipantKind.ORIGINAL);
        w.addToSide(defenderNation, "B", WarParticipantKind.ORIGINAL);
        wars.put(w);

        emit(server, "war_declared", m -> {
            m.put("warId", w.id.toString());
            m.put("attackerNationId", attackerNation.toString());
            m.put("defenderNationId", defenderNation.toString());
            m.put("proposedStartMs", w.proposedStartMs);
            m.put("scheduledStartMs", w.scheduledStartMs);
            m.put("declareCost", cost);
        });
        return w;
    }

    /**
     * Takes the defender's counter-proposal. It is valid only on a PENDING war still waiting for
     * the recipient, and only from the recorded defender nation. On success the start moves and
     * the stage becomes WAITING_DECLARER, which hands the next move to the attacker.
     */
    public static boolean respond(MinecraftServer server, UUID warId, UUID defenderNation, long newStartMs) {
        if (server == null || warId == null || defenderNation == null) return false;
        WarSavedData wars = WarSavedData.get(server.m_129783_());
        WarRecord w = wars.get(warId);
        if (w == null) return false;
        if (w.status != WarStatus.PENDING) return false;
        if (w.negotiationStage != WarNegotiationStage.WAITING_RECIPIENT) return false;
        if (!defenderNation.equals(w.defenderNation)) return false;

        long now = System.currentTimeMillis();
        // Once the scheduled start has arrived the negotiation is closed. The stage is locked and
        // stored even though the call reports failure.
        if (now >= w.scheduledStartMs) {
            w.negotiationStage = WarNegotiationStage.LOCKED;
            wars.m_77762_();
            return false;
        }

        int days = Math.max(0, NairConfig.WAR_DEFENDER_ADJUST_DAYS.get());
        long window = days * 86400000L;
        // The window is measured from the declared time, not from the current schedule. With 2
        // days configured the window is 172800000 ms, so a new start 3 days after the proposal is
        // refused. Zero days allows only the exact proposed time.
        if (Math.abs(newStartMs - w.proposedStartMs) > window) return false;
        // A time already past becomes now, so the war is due on the next tick.
        w.scheduledStartMs = Math.max(now, newStartMs);
        w.negotiationStage = WarNegotiationStage.WAITING_DECLARER;
        wars.m_77762_();
        emit(server, "war_negotiation_update", m -> {
            m.put("warId", w.id.toString());
            m.put("by", "defender");
            m.put("scheduledStartMs", w.scheduledStartMs);
        });
        return true;
    }

    /**
     * Takes the attacker's final word on the start time after the defender has responded. Success
     * locks the negotiation, after which neither respond nor finalizeStart accepts further
     * changes.
     */
    public static boolean finalizeStart(MinecraftServer server, UUID warId, UUID attackerNation, long newStartMs) {
        if (server == null || warId == null || attackerNation == null) return false;
        WarSavedData wars = WarSavedData.get(server.m_129783_());
        WarRecord w = wars.get(warId);
        if (w == null) return false;
        if (w.status != WarStatus.PENDING) return false;
        if (w.negotiationStage != WarNegotiationStage.WAITING_DECLARER) return false;
        if (!attackerNation.equals(w.attackerNation)) return false;

        long now = System.currentTimeMillis();
        if (now >= w.scheduledStartMs) {
            w.negotiationStage = WarNegotiationStage.LOCKED;
            wars.m_77762_();
            return false;
        }

        int hours = Math.max(0, NairConfig.WAR_ATTACKER_FINALIZE_HOURS.get());
        long window = hours * 3600000L;
        // Measured from the defender's schedule rather than the original proposal. With 6 hours
        // configured, a time 7 hours away from scheduledStartMs is refused.
        if (Math.abs(newStartMs - w.scheduledStartMs) > window) return false;

        w.scheduledStartMs = Math.max(now, newStartMs);
        w.negotiationStage = WarNegotiationStage.LOCKED;
        wars.m_77762_();

        emit(server, "war_negotiation_update", m -> {
            m.put("warId", w.id.toString());
            m.put("by", "attacker");
            m.put("scheduledStartMs", w.scheduledStartMs);
        });
        return true;
    }

    /**
     * Queues a request for requesterNationId to fight on the side of withNationId in an ACTIVE
     * war. It is refused if withNationId is not in the war, if the requester already is, if the
     * requester has a war found by findActiveForNation, or if the requester already has a pending
     * request in this war.
     */
    public static boolean requestJoinAsAlly(MinecraftServer server, UUID warId, UUID requesterNationId, UUID withNationId) {
        if (server == null || warId == null || requesterNationId == null || withNationId == null) return false;
        WarSavedData wars = WarSavedData.get(server.m_129783_());
        WarRecord w = wars.get(warId);
        if (w == null) return false;
        if (w.status != WarStatus.ACTIVE) return false;
        if (!w.contains(withNationId)) return false;
        if (w.contains(requesterNationId)) return false;
        if (wars.findActiveForNation(requesterNationId) != null) return false;

        String side = w.getSideOf(withNationId);
        if (side == null) return false;

        // Allows one pending request per nation per war, whatever its type; findReq relies on this
        // by returning the first match.
        for (WarJoinRequest r : w.joinRequests) {
            if (r != null && requesterNationId.equals(r.requesterNation)) return false;
        }

        WarJoinRequest r = new WarJoinRequest();
        r.requesterNation = requesterNationId;
        r.type = WarJoinType.ALLY;
        // The side is fixed when the request is made; approveJoin and denyJoin accept only a
        // nation currently on this side.
        r.desiredSideKey = side;
        r.createdAtMs = System.currentTimeMillis();
        w.joinRequests.add(r);
        wars.m_77762_();

        emit(server, "war_join_requested", m -> {
            m.put("warId", w.id.toString());
            m.put("requesterNationId", requesterNationId.toString());
            m.put("type", "ally");
            m.put("desiredSide", side);
        });
        return true;
    }

    /**
     * Queues a request to join as a new, separate side. It carries no side key and needs approval
     * from both original nations.
     */
    public static boolean requestJoinAsThirdParty(MinecraftServer server, UUID warId, UUID requesterNationId) {
        if (server == null || warId == null || requesterNationId == null) return false;
        WarSavedData wars = WarSavedData.get(server.m_129783_());
        WarRecord w = wars.get(warId);
        if (w == null) return false;
        if (w.status != WarStatus.ACTIVE) return false;
        if (w.contains(requesterNationId)) return false;
        if (wars.findActiveForNation(requesterNationId) != null) return false;

        for (WarJoinRequest r : w.joinRequests) {
            if (r != null && requesterNationId.equals(r.requesterNation)) return false;
        }

        WarJoinRequest r = new WarJoinRequest();
        r.requesterNation = requesterNationId;
        r.type = WarJoinType.THIRD_PARTY;
        // Left empty because the side key is chosen by allocateNewSideKey only once both approvals
        // are in.
        r.desiredSideKey = "";
        r.createdAtMs = System.currentTimeMillis();
        r.approvedByAttacker = false;
        r.approvedByDefender = false;
        w.joinRequests.add(r);
        wars.m_77762_();

        emit(server, "war_join_requested", m -> {
            m.put("warId", w.id.toString());
            m.put("requesterNationId", requesterNationId.toString());
            m.put("type", "third_party");
        });
        return true;
    }

    /**
     * Handles an approval. For an ally request, any nation on the desired side may approve, and
     * the requester joins at once. For a third-party request, each call records the attacker's or
     * the defender's vote. The requester joins on a fresh side when both votes are set; otherwise
     * a progress event is sent and true is returned.
     */
    public static boolean approveJoin(MinecraftServer server, UUID warId, UUID approverNationId, UUID requesterNationId) {
        if (server == null || warId == null || approverNationId == null || requesterNationId == null) return false;
        WarSavedData wars = WarSavedData.get(server.m_129783_());
        WarRecord w = wars.get(warId);
        if (w == null) return false;
        if (w.status != WarStatus.ACTIVE) return false;

        WarJoinRequest r = findReq(w, requesterNationId);
        if (r == null) return false;
        // The requester may have entered another war since asking; a nation fights one war at a time.
        if (wars.findActiveForNation(requesterNationId) != null) return false;

        if (r.type == WarJoinType.ALLY) {
            String approverSide = w.getSideOf(approverNationId);
            if (approverSide == null || !approverSide.equals(r.desiredSideKey)) {
                return false;
            }

            w.addToSide(requesterNationId, r.desiredSideKey, WarParticipantKind.ALLY);
            // The request is removed once the nation is added, so a later approve or deny for it
            // finds nothing.
            w.joinRequests.remove(r);
            wars.m_77762_();

            emit(server, "war_join_accepted", m -> {
                m.put("warId", w.id.toString());
                m.put("nationId", requesterNationId.toString());
                m.put("as", "ally");
                m.put("side", r.desiredSideKey);
            });
            return true;
        }

        // Third parties need approval from both the original attacker and defender.
        if (approverNationId.equals(w.attackerNation)) r.approvedByAttacker = true;
        if (approverNationId.equals(w.defenderNation)) r.approvedByDefender = true;
        // With neither flag set, nothing has been approved yet and the call fails.
        if (!r.approvedByAttacker && !r.approvedByDefender) return false;

        if (r.approvedByAttacker && r.approvedByDefender) {
            // For example, with sides A, B and C already present, the new side is D.
            String newSide = allocateNewSideKey(w);
            w.addToSide(requesterNationId, newSide, WarParticipantKind.THIRD_PARTY);
            w.joinRequests.remove(r);
            wars.m_77762_();
            emit(server, "war_join_accepted", m -> {
                m.put("warId", w.id.toString());
                m.put("nationId", requesterNationId.toString());
                m.put("as", "third_party");
                m.put("side", newSide);
            });
            return true;
        }

        // Only one vote is in so far; the flag change is stored and the request stays queued for
        // the other original nation.
        wars.m_77762_();
        emit(server, "war_join_approval_progress", m -> {
            m.put("warId", w.id.toString());
            m.put("nationId", requesterNationId.toString());
            m.put("okA", r.approvedByAttacker);
            m.put("okB", r.approvedByDefender);
        });
        return true;
    }

    /**
     * Removes a pending request. An ally request may be denied by any nation on its desired side,
     * and a third-party request by either original nation; a single denial is enough.
     */
    public static boolean denyJoin(MinecraftServer server, UUID warId, UUID denierNationId, UUID requesterNationId) {
        if (server == null || warId == null || denierNationId == null || requesterNationId == null) return false;
        WarSavedData wars = WarSavedData.get(server.m_129783_());
        WarRecord w = wars.get(warId);
        if (w == null) return false;

        WarJoinRequest r = findReq(w, requesterNationId);
        if (r == null) return false;

        if (r.type == WarJoinType.ALLY) {
            String denierSide = w.getSideOf(denierNationId);
            if (denierSide == null || !denierSide.equals(r.desiredSideKey)) return false;
        } else {
            if (!denierNationId.equals(w.attackerNation) && !denierNationId.equals(w.defenderNation)) return false;
        }

        w.joinRequests.remove(r);
        wars.m_77762_();

        emit(server, "war_join_denied", m -> {
            m.put("warId", w.id.toString());
            m.put("nationId", requesterNationId.toString());
        });
        return true;
    }

    /**
     * Makes the nation leave the war found for it, charges the surrender cost, shares what was
     * actually paid, then ends the war if at most one combat side is left. Fails if the nation has
     * no war or if its war is not ACTIVE.
     */
    public static boolean surrender(MinecraftServer server, UUID surrenderNationId) {
        if (server == null || surrenderNationId == null) return false;
        WarSavedData wars = WarSavedData.get(server.m_129783_());
        WarRecord w = wars.findActiveForNation(surrenderNationId);
        if (w == null) return false;
        if (w.status != WarStatus.ACTIVE) return false;

        NairSavedData data = NairSavedData.get(server.m_129783_());
        int cost = Math.max(0, NairConfig.WAR_SURRENDER_COST.get());
        // paidNow, not cost, is what gets shared, so receivers get only what this call collected.
        int paidNow = data.spendNationPointsOrDebt(surrenderNationId, cost);

        // Split what was paid evenly among the remaining non-ally participants.
        if (paidNow > 0) {
            List<UUID> receivers = new ArrayList<>();
            // nationSide is read before removeNation runs, so the surrendering nation is still in
            // it and has to be skipped by hand.
            for (Map.Entry<UUID, String> e : w.nationSide.entrySet()) {
                UUID nid = e.getKey();
                if (nid == null) continue;
                if (nid.equals(surrenderNationId)) continue;
                if (w.kindOf(nid) == WarParticipantKind.ALLY) continue;
                receivers.add(nid);
            }
            if (!receivers.isEmpty()) {
                // An integer split, with the remainder spread one point each over the first
                // receivers: 10 points among 3 receivers gives 4, 3, 3. When paidNow is smaller
                // than the number of receivers, the later receivers get 0 and are skipped.
                int each = paidNow / receivers.size();
                int rem = paidNow % receivers.size();
                for (int i = 0; i < receivers.size(); i++) {
                    int give = each + (i < rem ? 1 : 0);
                    if (give <= 0) continue;
                    data.addNationPoints(receivers.get(i), give);
                }
            }
        }

        // The ending fields are set before the end check so that maybeEndIfOnlyOneSideLeft can
        // report the surrender as the reason.
        w.removeNation(surrenderNationId);
        w.endedByNation = surrenderNationId;
        w.endReason = "surrender";
        wars.m_77762_();

        emit(server, "war_surrender", m -> {
            m.put("warId", w.id.toString());
            m.put("nationId", surrenderNationId.toString());
            m.put("cost", cost);
            m.put("paidNow", paidNow);
        });

        // Runs after the surrender event, so war_ended, when it is sent, follows it.
        maybeEndIfOnlyOneSideLeft(server, wars, w);
        return true;
    }

    /**
     * Drives PENDING wars forward on each call. It locks the negotiation once the scheduled start
     * is reached, then starts the war when side A and side B both have a player online, or
     * otherwise schedules a retry. ACTIVE wars are left untouched here, and m_77762_ is called at
     * most once per call, only if some war changed.
     */
    public static void tick(MinecraftServer server) {
        if (server == null) return;
        WarSavedData wars = WarSavedData.get(server.m_129783_());
        if (wars.all().isEmpty()) return;

        long now = System.currentTimeMillis();
        boolean dirty = false;

        for (WarRecord w : wars.all()) {
            if (w == null) continue;
            if (w.status == WarStatus.ENDED) continue;

            if (w.status == WarStatus.PENDING) {
                // Locking happens however far the negotiation got, so an unanswered declaration
                // still goes ahead at its scheduled time.
                if (w.negotiationStage != WarNegotiationStage.LOCKED && now >= w.scheduledStartMs) {
                    w.negotiationStage = WarNegotiationStage.LOCKED;
                    emit(server, "war_negotiation_locked", m -> {
                        m.put("warId", w.id.toString());
                        m.put("scheduledStartMs", w.scheduledStartMs);
                    });
                    dirty = true;
                }

                if (now < w.scheduledStartMs) continue;
                // A nextStartAttemptMs of zero means no retry is pending.
                if (w.nextStartAttemptMs > 0L && now < w.nextStartAttemptMs) continue;

                boolean aOnline = sideHasOnline(server, w, "A");
                boolean bOnline = sideHasOnline(server, w, "B");

                // Only the keys A and B are checked; third-party sides, which can join only ACTIVE
                // wars, play no part here.
                if (aOnline && bOnline) {
                    w.status = WarStatus.ACTIVE;
                    w.startedAtMs = now;
                    w.nextStartAttemptMs = 0L;
                    w.currentBackoffMs = 0L;
                    emit(server, "war_started", m -> {
                        m.put("warId", w.id.toString());
                        m.put("startedAtMs", w.startedAtMs);
                    });
                    dirty = true;
                } else {
                    // Retry later with exponential backoff, capped at the configured maximum.
                    long base = Math.max(1, NairConfig.WAR_START_BACKOFF_BASE_SECONDS.get()) * 1000L;
                    long max = Math.max(base, NairConfig.WAR_START_BACKOFF_MAX_SECONDS.get() * 1000L);
                    // The first delay is base, and each later delay doubles the last one up to
                    // max. With base 30 s and max 300 s the delays go 30, 60, 120, 240, 300, 300
                    // s. Max is never below base, and base is at least 1 s.
                    long backoff = w.currentBackoffMs <= 0L ? base : Math.min(max, w.currentBackoffMs * 2L);
                    w.currentBackoffMs = backoff;
                    w.nextStartAttemptMs = now + backoff;

                    emit(server, "war_start_delayed", m -> {
                        m.put("warId", w.id.toString());
                        m.put("aOnline", aOnline);
                        m.put("bOnline", bOnline);
                        m.put("retryInMs", backoff);
                    });
                    dirty = true;
                }
            }
        }

        if (dirty) {
            wars.m_77762_();
        }
    }

    /**
     * Returns true only when the owner's war is ACTIVE, the viewer is in it on an enemy side, and
     * the viewer is not an ally unless WAR_ALLY_BYPASS is on. The war is looked up for the owner
     * only.
     */
    public static boolean warBypassesClaimAction(MinecraftServer server, UUID ownerNationId, UUID viewerNationId, Object permUnused) {
        if (server == null || ownerNationId == null || viewerNationId == null) return false;
        WarSavedData wars = WarSavedData.get(server.m_129783_());

        WarRecord w = wars.findActiveForNation(ownerNationId);
        if (w == null || w.status != WarStatus.ACTIVE) return false;
        if (!w.contains(viewerNationId)) return false;

        if (!w.isEnemy(ownerNationId, viewerNationId)) return false;

        if (!NairConfig.WAR_ALLY_BYPASS.get() && w.kindOf(viewerNationId) == WarParticipantKind.ALLY) {
            return false;
        }

        return true;
    }

    /**
     * The war is looked up for aNation only; bNation must be in that same ACTIVE war and on an
     * enemy side of aNation.
     */
    public static boolean isEnemyAtWar(MinecraftServer server, UUID aNation, UUID bNation) {
        if (server == null || aNation == null || bNation == null) return false;
        WarSavedData wars = WarSavedData.get(server.m_129783_());
        WarRecord w = wars.findActiveForNation(aNation);
        return w != null && w.status == WarStatus.ACTIVE && w.contains(bNation) && w.isEnemy(aNation, bNation);
    }

    /**
     * Reminds a player at login when their nation holds the next negotiation move: defenders while
     * WAITING_RECIPIENT, attackers while WAITING_DECLARER. Players whose nation has no pending
     * war, or does not owe a move, get nothing.
     */
    public static void onPlayerLogin(MinecraftServer server, ServerPlayer sp) {
        if (server == null || sp == null) return;
        NairSavedData data = NairSavedData.get(server.m_129783_());
        UUID nid = data.getNationIdOf(sp.m_20148_());
        if (nid == null) return;

        WarRecord w = WarSavedData.get(server.m_129783_()).findActiveForNation(nid);
        if (w == null) return;
        if (w.status != WarStatus.PENDING) return;

        if (w.negotiationStage == WarNegotiationStage.WAITING_RECIPIENT && nid.equals(w.defenderNation)) {
            sp.m_213846_(Component.m_237113_("War declaration pending: your nation needs to respond. (UI preferred; command fallback: /nation war respond <warId> <epochMs>)"));
        } else if (w.negotiationStage == WarNegotiationStage.WAITING_DECLARER && nid.equals(w.attackerNation)) {
            sp.m_213846_(Component.m_237113_("War declaration pending: your nation needs to finalize. (UI preferred; command fallback: /nation war finalize <warId> <epochMs>)"));
        }
    }

    /**
     * A linear search that returns the first request from the nation, or null.
     */
    private static WarJoinRequest findReq(WarRecord w, UUID requesterNationId) {
        if (w == null || requesterNationId == null) return null;
        for (WarJoinRequest r : w.joinRequests) {
            if (r != null && requesterNationId.equals(r.requesterNation)) return r;
        }
        return null;
    }

    /**
     * Returns true as soon as one online player belongs to a nation on the given side key; players
     * whose nation is in no war or on another side are skipped.
     */
    private static boolean sideHasOnline(MinecraftServer server, WarRecord w, String sideKey) {
        if (server == null || w == null || sideKey == null) return false;
        NairSavedData data = NairSavedData.get(server.m_129783_());
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            UUID nid = data.getNationIdOf(p.m_20148_());
            if (nid == null) continue;
            String side = w.getSideOf(nid);
            if (sideKey.equals(side)) return true;
        }
        return false;
    }

    /**
     * Returns the first single letter from C to Z that is not used as a side key, then X1, X2 and
     * so on; X1 cannot clash with the single letter X. A null record gets C.
     */
    private static String allocateNewSideKey(WarRecord w) {
        if (w == null) return "C";
        Set<String> used = w.sides.keySet();
        for (char c = 'C'; c <= 'Z'; c++) {
            String s = String.valueOf(c);
            if (!used.contains(s)) return s;
        }
        int i = 1;
        while (true) {
            String s = "X" + i;
            if (!used.contains(s)) return s;
            i++;
        }
    }

    /**
     * Ends the war when aliveCombatSides leaves one key, which is named the winner, or none, which
     * records NONE. The end reason set earlier is sent, with null sent as an empty string.
     */
    private static void maybeEndIfOnlyOneSideLeft(MinecraftServer server, WarSavedData wars, WarRecord w) {
        if (server == null || wars == null || w == null) return;
        Set<String> alive = w.aliveCombatSides();
        if (alive.size() <= 1) {
            w.status = WarStatus.ENDED;
            w.endedAtMs = System.currentTimeMillis();
            w.winnerSide = alive.isEmpty() ? "NONE" : alive.iterator().next();
            wars.m_77762_();
            emit(server, "war_ended", m -> {
                m.put("warId", w.id.toString());
                m.put("endedAtMs", w.endedAtMs);
                m.put("winnerSide", w.winnerSide);
                m.put("reason", w.endReason == null ? "" : w.endReason);
            });
        }
    }

    /**
     * Builds the payload in a fresh map and always emits it. An exception thrown while filling is
     * swallowed, so the event still goes out with whatever keys were added before the failure.
     */
    private static void emit(MinecraftServer server, String name, MapFiller fill) {
        Map<String, Object> m = new HashMap<>();
        try {
            fill.fill(m);
        } catch (Throwable ignored) {
        }
        EventEmitter.emit(server, name, m);
    }

    /**
     * The shape of the payload-filling lambdas that are passed to emit.
     */
    private interface MapFiller {
        void fill(Map<String, Object> m);
    }
}
