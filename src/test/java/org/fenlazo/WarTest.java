/*
 * Drives a nation war through its lifecycle on a Host. Each test makes nations for named players,
 * then passes command, tick and login lines to h.run. It then checks the returned text and the
 * WarRecord kept in the WarSavedData of the server's m_129783_() level. Text checks show what
 * players are told, and record checks show status, backoff, schedule, sides and points.
 */
package org.fenlazo;

import static org.fenlazo.CommandsTest.ALICE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.player.Player;

import org.fenlazo.war.WarRecord;
import org.fenlazo.war.WarSavedData;
import org.fenlazo.war.WarStatus;
import org.junit.jupiter.api.Test;

/** The war lifecycle driven by the registered war ticker: declare, start, join, surrender. */
class WarTest {
    /**
     * Returns the war found for ALICE. The first test reads it while it is still PENDING, so this
     * lookup is expected to return pending wars as well as running ones.
     */
    static WarRecord war(Host h) {
        return WarSavedData.get(h.server.m_129783_()).findActiveForNation(ALICE);
    }

    @Test
    void aDeclaredWarStartsOnTheNextTickWithBothSidesOnline() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue");
            // A start time of 0 ms is already past, so the war is due on the first tick after the
            // declaration.
            assertTrue(h.run("alice> /nation war declare Blue 0").contains("[alice] War declared. warId="));
            assertEquals(WarStatus.PENDING, war(h).status);
            assertTrue(h.run("tick 20").contains("event war_started"));
            assertEquals(WarStatus.ACTIVE, war(h).status);
            assertTrue(h.run("bob> /nation war info").contains("status=ACTIVE"));
        }
    }

    @Test
    void withASideOfflineTheStartBacksOff() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue");
            h.run("quit bob", "alice> /nation war declare Blue 0");
            // The time is taken before ticking, so it is a lower bound on whatever clock reading
            // the ticker uses, and the >= check below holds.
            long before = System.currentTimeMillis();
            assertTrue(h.run("tick 20").contains("event war_start_delayed"));
            WarRecord w = war(h);
            assertEquals(WarStatus.PENDING, w.status);
            // The first failed start sets a 30,000 ms backoff, and the next attempt is pushed at
            // least that far ahead.
            assertEquals(30_000L, w.currentBackoffMs);
            assertTrue(w.nextStartAttemptMs >= before + 30_000L);
            // bob is back, but the next attempt is still about 30 s away, so another tick 20
            // leaves the war pending.
            h.run("join bob", "tick 20");
            assertEquals(WarStatus.PENDING, w.status);
        }
    }

    @Test
    void theDefenderIsToldToRespondOnLogin() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue");
            // 86,400,000 ms is one day, so the war stays pending through the logins below.
            h.run("quit bob", "alice> /nation war declare Blue " + (System.currentTimeMillis() + 86_400_000L));
            assertTrue(h.run("join bob").contains("[bob] War declaration pending: your nation needs to respond."));
            // Only the defender is prompted: alice, the declarer, logs back in and gets no War
            // declaration line.
            assertTrue(h.run("quit alice", "join alice").lines().noneMatch(l -> l.startsWith("[alice] War declaration")));
        }
    }

    @Test
    void theDefenderMayOnlyMoveTheStartWithinItsWindow() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue");
            long start = System.currentTimeMillis() + 86_400_000L;
            h.run("alice> /nation war declare Blue " + start);
            String warId = war(h).id.toString();
            // Only the defender may respond, so alice fails even with an unchanged time.
            assertTrue(h.run("alice> /nation war respond " + warId + " " + start).contains("Couldn't respond"));
            // Moving the start four days later is rejected, while one day later, on the next line,
            // is accepted and stored.
            assertTrue(h.run("bob> /nation war respond " + warId + " " + (start + 4 * 86_400_000L)).contains("Couldn't respond"));
            assertTrue(h.run("bob> /nation war respond " + warId + " " + (start + 86_400_000L)).contains("[bob] Responded."));
            assertEquals(start + 86_400_000L, war(h).scheduledStartMs);
            // Finalizing at the new start plus 7 h (25,200,000 ms) is refused.
            assertTrue(h.run("alice> /nation war finalize " + warId + " " + (start + 86_400_000L + 7 * 3_600_000L)).contains("Couldn't finalize"));
        }
    }

    @Test
    void anAllyJoinsAndTheWarEndsWithASurrender() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue", "carol", "Green");
            // The war is declared with start 0 and ticked, so it is running before anyone asks to
            // join.
            h.run("alice> /nation war declare Blue 0", "tick 20");
            String warId = war(h).id.toString();
            assertTrue(h.run("carol> /nation war join ally " + warId + " Red").contains("[carol] Join request submitted."));
            // bob leads the other side, so he cannot approve a join on Red's side, while alice
            // can.
            assertTrue(h.run("bob> /nation war approve " + warId + " Green").contains("Couldn't approve join request."));
            assertTrue(h.run("alice> /nation war approve " + warId + " Green").contains("[alice] Approved (or progressed) join request."));
            assertEquals("A", war(h).getSideOf(Player.offlineId("carol")));
            int redPoints = h.nation("Red").points;
            assertTrue(h.run("bob> /nation war surrender").contains("[bob] Surrendered."));
            WarRecord w = WarSavedData.get(h.server.m_129783_()).get(java.util.UUID.fromString(warId));
            // bob's surrender ends the war with side A, carol's and Red's side, as winner, and Red
            // gains exactly 100 points.
            assertEquals(WarStatus.ENDED, w.status);
            assertEquals("A", w.winnerSide);
            assertEquals(redPoints + 100, h.nation("Red").points);
        }
    }

    @Test
    void aThirdPartyJoinsOneWarAtATime() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue", "carol", "Green", "dave", "Yellow", "erin", "Purple");
            // Two separate wars start on the same tick: Red against Blue and Green against Yellow.
            h.run("alice> /nation war declare Blue 0", "carol> /nation war declare Yellow 0", "tick 20");
            WarSavedData wars = WarSavedData.get(h.server.m_129783_());
            String first = war(h).id.toString(), second = wars.findActiveForNation(Player.offlineId("carol")).id.toString();
            // erin asks to join both wars as a third party; both sides then approve the first war,
            // but only carol approves the second.
            h.run("erin> /nation war join third " + first, "erin> /nation war join third " + second, "alice> /nation war approve " + first + " Purple");
            h.run("bob> /nation war approve " + first + " Purple", "carol> /nation war approve " + second + " Purple");
            // Purple is now in the first war, so dave's approval for the second is expected to
            // fail while his denial still goes through.
            assertTrue(h.run("dave> /nation war approve " + second + " Purple").contains("[dave] Couldn't approve join request."));
            assertTrue(h.run("dave> /nation war deny " + second + " Purple").contains("[dave] Denied join request."));
            assertEquals(first, wars.findActiveForNation(Player.offlineId("erin")).id.toString());
            assertEquals(null, wars.get(java.util.UUID.fromString(second)).getSideOf(Player.offlineId("erin")));
        }
    }
}
