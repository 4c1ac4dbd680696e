/*
 * Stores one war between nations: its negotiation stage, timing, status and outcome, plus who
 * fights on which side and how each nation joined. Side membership is kept twice, as side key to
 * nation set in sides and as nation to side key in nationSide (also exposed as sideKeyByNation),
 * with participantKind alongside. addToSide and removeNation update all three maps together, while
 * fromTag fills them directly. toTag and fromTag convert the record to and from NBT, reading
 * either a list of sides or the older sideA/sideB lists.
 */
package org.fenlazo.war;

import it.unimi.dsi.fastutil.objects.ObjectIterator;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class WarRecord {

    /**
     * Key under which WarSavedData stores the record; a record loaded without it is dropped there.
     */
    public UUID id;
    public UUID attackerNation;
    public UUID defenderNation;

    // === Timing ===
    /** When war was created/negotiation started. */
    public long createdAtMs;
    /** Originally proposed start time. */
    public long proposedStartMs;
    /** Current scheduled start time. */
    public long scheduledStartMs;

    // === Negotiation ===
    public WarNegotiationStage negotiationStage = WarNegotiationStage.WAITING_RECIPIENT;

    public long startedAtMs;
    public long endedAtMs;
    public WarStatus status = WarStatus.PENDING;

    /** Время следующей попытки старта (мс) и текущая задержка между попытками. */
    public long nextStartAttemptMs = 0L;
    /**
     * Both values are only stored and restored here; fromTag sets them to zero when they are
     * absent.
     */
    public long currentBackoffMs = 0L;

    public String endReason = "";
    public UUID endedByNation = null;
    /** Победитель войны: ключ стороны ("A", "B", ...) или "NONE" (никто не победил / не определено). */
    public String winnerSide = "NONE";

    /**
     * Insertion order is kept, so A and B come first and toTag writes the sides in that order; the
     * sets must agree with nationSide.
     */
    public final Map<String, ObjectOpenHashSet<UUID>> sides = new LinkedHashMap<>();
    public final Map<UUID, String> nationSide = new HashMap<>();
    /** Алиас для совместимости: "sideKeyByNation" == "nationSide". */
    public final Map<UUID, String> sideKeyByNation = nationSide;

    /** Тип участия нации в войне (ORIGINAL/ALLY/THIRD_PARTY). */
    public final Map<UUID, WarParticipantKind> participantKind = new HashMap<>();

    /** Входящие запросы на союз/третью сторону. */
    public final List<WarJoinRequest> joinRequests = new ArrayList<>();

    /**
     * Every new record starts with empty sides A and B; fromTag clears them before loading saved
     * sides.
     */
    public WarRecord() {
        sides.put("A", new ObjectOpenHashSet<>());
        sides.put("B", new ObjectOpenHashSet<>());
    }

    /**
     * Membership is judged by nationSide, not by the side sets.
     */
    public boolean contains(UUID nationId) {
        return nationId != null && nationSide.containsKey(nationId);
    }

    public String getSideOf(UUID nationId) {
        return nationId == null ? null : nationSide.get(nationId);
    }

    /**
     * Two nations are enemies only when both have a side and the keys differ, so sides A and B
     * give true, while A and A, or A and no side, give false.
     */
    public boolean isEnemy(UUID nationId, UUID otherNationId) {
        if (nationId == null || otherNationId == null) return false;
        String sa = nationSide.get(nationId);
        String sb = nationSide.get(otherNationId);
        return sa != null && sb != null && !sa.equals(sb);
    }

    /**
     * Nations with no recorded kind, including non-members, count as ORIGINAL.
     */
    public WarParticipantKind kindOf(UUID nationId) {
        WarParticipantKind k = participantKind.get(nationId);
        return k == null ? WarParticipantKind.ORIGINAL : k;
    }

    public void addToSide(UUID nationId, String sideKey, WarParticipantKind kind) {
        if (nationId == null) return;
        // A null or empty key falls back to side A; an unseen key such as "C" creates a new side.
        if (sideKey == null || sideKey.isEmpty()) sideKey = "A";
        sides.computeIfAbsent(sideKey, k -> new ObjectOpenHashSet<>()).add(nationId);
        nationSide.put(nationId, sideKey);
        participantKind.put(nationId, kind == null ? WarParticipantKind.ORIGINAL : kind);
    }

    /** Удаляет нацию из этой войны. */
    public void removeNation(UUID nationId) {
        if (nationId == null) return;
        // The set to clean is found through the removed mapping, so a nation missing from
        // nationSide is not looked for in any set; sides left empty stay in the map.
        String side = nationSide.remove(nationId);
        participantKind.remove(nationId);
        if (side != null) {
            ObjectOpenHashSet<UUID> set = sides.get(side);
            if (set != null) set.remove(nationId);
        }
    }

    /**
     * Возвращает множество «боевых» сторон, где есть хотя бы один участник,
     * который не является ALLY.
     */
    public Set<String> aliveCombatSides() {
        // A side counts as alive once one member has a kind other than ALLY, including members
        // with no kind; empty sides and ally-only sides are left out. For example, A holding one
        // ORIGINAL and B holding only ALLY nations gives {A}.
        Set<String> alive = new HashSet<>();
        for (Map.Entry<String, ObjectOpenHashSet<UUID>> e : sides.entrySet()) {
            String side = e.getKey();
            ObjectOpenHashSet<UUID> set = e.getValue();
            if (set == null || set.isEmpty()) continue;
            ObjectIterator<UUID> iterator = set.iterator();
            while (iterator.hasNext()) {
                UUID nid = iterator.next();
                WarParticipantKind k = participantKind.get(nid);
                if (k == null || k != WarParticipantKind.ALLY) {
                    alive.add(side);
                    break;
                }
            }
        }
        return alive;
    }

    public CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        // Null UUIDs are omitted, and fromTag then leaves those fields null.
        if (id != null) t.m_128362_("id", id);
        if (attackerNation != null) t.m_128362_("attacker", attackerNation);
        if (defenderNation != null) t.m_128362_("defender", defenderNation);

        t.m_128356_("created", createdAtMs);
        t.m_128356_("proposed", proposedStartMs);
        t.m_128356_("scheduled", scheduledStartMs);
        // Null enum fields are written as their defaults, WAITING_RECIPIENT and PENDING.
        t.m_128359_("nego", negotiationStage == null ? WarNegotiationStage.WAITING_RECIPIENT.name() : negotiationStage.name());

        t.m_128356_("started", startedAtMs);
        t.m_128356_("ended", endedAtMs);
        t.m_128359_("status", status == null ? WarStatus.PENDING.name() : status.name());
        t.m_128356_("nextAttempt", nextStartAttemptMs);
        t.m_128356_("backoff", currentBackoffMs);
        // An empty reason or winner is not written, so fromTag keeps the field defaults.
        if (endReason != null && !endReason.isEmpty()) t.m_128359_("endReason", endReason);
        if (endedByNation != null) t.m_128362_("endedByNation", endedByNation);
        if (winnerSide != null && !winnerSide.isEmpty()) t.m_128359_("winnerSide", winnerSide);

        // Произвольное число сторон
        ListTag sidesList = new ListTag();
        for (Map.Entry<String, ObjectOpenHashSet<UUID>> e : sides.entrySet()) {
            CompoundTag st = new CompoundTag();
            st.m_128359_("key", e.getKey());

            ListTag ns = new ListTag();
            ObjectIterator<UUID> iterator = e.getValue().iterator();
            while (iterator.hasNext()) {
                UUID nid = iterator.next();
                CompoundTag nt = new CompoundTag();
                nt.m_128362_("id", nid);
                // kindOf writes ORIGINAL for members with no recorded kind.
                nt.m_128359_("kind", kindOf(nid).name());
                ns.add(nt);
            }
            st.m_128365_("nations", ns);
            sidesList.add(st);
        }
        t.m_128365_("sides", sidesList);

        // pending join requests
        ListTag reqs = new ListTag();
        for (WarJoinRequest r : joinRequests) {
            // Null entries are skipped rather than serialized.
            if (r == null) continue;
            reqs.add(r.toTag());
        }
        t.m_128365_("joinReqs", reqs);

        return t;
    }

    public static WarRecord fromTag(CompoundTag t) {
        WarRecord w = new WarRecord();
        // Any failure reading one of these ids is swallowed and leaves the field null.
        try { w.id = t.m_128342_("id"); } catch (Throwable ignored) {}
        try { w.attackerNation = t.m_128342_("attacker"); } catch (Throwable ignored) {}
        try { w.defenderNation = t.m_128342_("defender"); } catch (Throwable ignored) {}

        // Absent times fall back in a chain: created to now, proposed to created, scheduled to
        // proposed. For example, a tag holding only created=1000 yields proposed=1000 and
        // scheduled=1000.
        w.createdAtMs = t.m_128441_("created") ? t.m_128454_("created") : System.currentTimeMillis();
        w.proposedStartMs = t.m_128441_("proposed") ? t.m_128454_("proposed") : w.createdAtMs;
        w.scheduledStartMs = t.m_128441_("scheduled") ? t.m_128454_("scheduled") : w.proposedStartMs;
        // An unknown or missing stage name falls back to WAITING_RECIPIENT, just as status falls
        // back to PENDING.
        try { w.negotiationStage = WarNegotiationStage.valueOf(t.m_128461_("nego")); } catch (Throwable ignored) { w.negotiationStage = WarNegotiationStage.WAITING_RECIPIENT; }

        w.startedAtMs = t.m_128441_("started") ? t.m_128454_("started") : 0L;
        w.endedAtMs = t.m_128441_("ended") ? t.m_128454_("ended") : 0L;
        try { w.status = WarStatus.valueOf(t.m_128461_("status")); } catch (Throwable ignored) { w.status = WarStatus.PENDING; }
        w.nextStartAttemptMs = t.m_128441_("nextAttempt") ? t.m_128454_("nextAttempt") : 0L;
        w.currentBackoffMs = t.m_128441_("backoff") ? t.m_128454_("backoff") : 0L;
        if (t.m_128441_("endReason")) w.endReason = t.m_128461_("endReason");
        if (t.m_128403_("endedByNation")) w.endedByNation = t.m_128342_("endedByNation");
        if (t.m_128441_("winnerSide")) w.winnerSide = t.m_128461_("winnerSide");

        // multi-sides
        if (t.m_128441_("sides")) {
            // The default A and B are cleared so that only saved sides exist; if the saved list
            // lacks A or B, that side is absent.
            w.sides.clear();
            ListTag sides = t.m_128437_("sides", 10);
            for (int i = 0; i < sides.size(); i++) {
                CompoundTag st = sides.m_128728_(i);
                String key = st.m_128461_("key");
                // A side with a null or empty key is skipped along with its nations.
                if (key == null || key.isEmpty()) continue;
                ObjectOpenHashSet<UUID> set = new ObjectOpenHashSet<>();
                ListTag ns = st.m_128437_("nations", 10);
                for (int j = 0; j < ns.size(); j++) {
                    CompoundTag nt = ns.m_128728_(j);
                    UUID nid = null;
                    // Nations whose id cannot be read are skipped, and an unreadable kind becomes
                    // ORIGINAL.
                    try { nid = nt.m_128342_("id"); } catch (Throwable ignored) {}
                    if (nid != null) {
                        set.add(nid);
                        w.nationSide.put(nid, key);
                        WarParticipantKind kind = WarParticipantKind.ORIGINAL;
                        try {
                            String ks = nt.m_128461_("kind");
                            if (ks != null && !ks.isEmpty()) kind = WarParticipantKind.valueOf(ks);
                        } catch (Throwable ignored) {}
                        w.participantKind.put(nid, kind);
                    }
                }
                w.sides.put(key, set);
            }
        } else {
            // legacy sideA/sideB
            w.sides.clear();
            // The older layout holds only A and B, and every nation loaded from it is ORIGINAL;
            // addToSide ignores null ids.
            w.sides.put("A", new ObjectOpenHashSet<>());
            w.sides.put("B", new ObjectOpenHashSet<>());

            ListTag a = t.m_128437_("sideA", 10);
            for (int i = 0; i < a.size(); i++) {
                UUID nid = a.m_128728_(i).m_128342_("id");
                w.addToSide(nid, "A", WarParticipantKind.ORIGINAL);
            }
            ListTag b = t.m_128437_("sideB", 10);
            for (int i = 0; i < b.size(); i++) {
                UUID nid = b.m_128728_(i).m_128342_("id");
                w.addToSide(nid, "B", WarParticipantKind.ORIGINAL);
            }
        }

        // join requests
        ListTag reqs = t.m_128437_("joinReqs", 10);
        for (int i = 0; i < reqs.size(); i++) {
            WarJoinRequest r = WarJoinRequest.fromTag(reqs.m_128728_(i));
            // Requests whose requester UUID did not load are dropped.
            if (r.requesterNation != null) w.joinRequests.add(r);
        }

        return w;
    }
}
