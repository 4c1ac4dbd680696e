/*
 * Checks the Discord mirror against a local WebhookReceiver that records each request as a string
 * starting with its method and path. config() points the nation forum webhook (id 1) and the war
 * webhook (id 2) at it, and until() advances the server a second at a time while requests arrive.
 * Tests match requests by prefix: a forum POST creates a thread whose thread and message ids are
 * saved on the Nation, and later changes PATCH that message.
 */
package org.fenlazo;

import static org.fenlazo.CommandsTest.ALICE;
import static org.fenlazo.CommandsTest.BOB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import discord.WebhookReceiver;
import org.fenlazo.data.Nation;
import org.junit.jupiter.api.Test;

/** The Discord mirror against the local webhook receiver, driven by server ticks. */
class DiscordTest {
    /**
     * The trailing space ends the path, so only this exact forum URL matches.
     */
    static final String FORUM_POST = "POST /api/webhooks/1/forum?wait=true ";

    static String config(WebhookReceiver r, boolean enabled, int minSeconds, boolean recreate) {
        // URLs go to the receiver's own port on the loopback address.
        String base = "http://127.0.0.1:" + r.port() + "/api/webhooks/";
        return Host.RICH + "[discord]\nenabled = " + enabled + "\nnationForumWebhookUrl = \"" + base + "1/forum\"\n"
                + "warWebhookUrl = \"" + base + "2/war\"\nminSecondsBetweenPosts = " + minSeconds
                + "\nrecreateThreadOnEditFail = " + recreate + "\n";
    }

    /** Ticks a second at a time, letting the requests come back, until the condition holds. */
    static void until(Host h, BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 20 ticks plus a 50 ms sleep, so about 100 game seconds and at
        // least 5 s of wall time before giving up.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            h.run("tick 20");
            Thread.sleep(50);
        }
        // Checked once more after the loop so a timeout fails with a message.
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    static long count(WebhookReceiver r, String prefix) {
        return r.requests().stream().filter(s -> s.startsWith(prefix)).count();
    }

    static Host redWithThread(WebhookReceiver r, boolean recreate) throws Exception {
        Host h = new Host(config(r, true, 0, recreate));
        h.nations("alice", "Red");
        // Waits until Red's saved thread id is no longer empty.
        until(h, () -> !h.nation("Red").discordForumThreadId.isEmpty());
        return h;
    }

    @Test
    void aNewNationGetsAForumThreadAndKeepsItsIds() throws Exception {
        WebhookReceiver r = WebhookReceiver.start(0);
        try (Host h = redWithThread(r, false)) {
            // Exactly one forum POST names its thread after the nation.
            assertEquals(1, r.requests().stream().filter(s -> s.startsWith(FORUM_POST) && s.contains("\"thread_name\":\"Red\"")).count());
            Nation red = h.nation("Red");
            String thread = red.discordForumThreadId, message = red.discordForumMessageId;
            // Both ids must read back unchanged after a restart.
            h.restart();
            assertEquals(thread, h.nation("Red").discordForumThreadId);
            assertEquals(message, h.nation("Red").discordForumMessageId);
        } finally {
            r.stop();
        }
    }

    @Test
    void aChangeEditsTheSameMessage() throws Exception {
        WebhookReceiver r = WebhookReceiver.start(0);
        try (Host h = redWithThread(r, false)) {
            Nation red = h.nation("Red");
            // The edit targets the saved message inside the saved thread.
            String edit = "PATCH /api/webhooks/1/forum/messages/" + red.discordForumMessageId + "?thread_id=" + red.discordForumThreadId;
            // Adding points must bring exactly one edit carrying the new total and no second POST.
            h.data().addNationPoints(ALICE, 5);
            until(h, () -> count(r, edit) == 1);
            assertTrue(r.requests().stream().anyMatch(s -> s.startsWith(edit) && s.contains("Points: " + red.points)));
            assertEquals(1, count(r, FORUM_POST));
        } finally {
            r.stop();
        }
    }

    @Test
    void aFailedEditMakesANewThreadWhenConfigured() throws Exception {
        WebhookReceiver r = WebhookReceiver.start(0);
        try (Host h = redWithThread(r, true)) {
            Nation red = h.nation("Red");
            String oldThread = red.discordForumThreadId;
            // Replacing the saved message id with 42 makes the edit expected to fail.
            red.discordForumMessageId = "42";
            h.data().addNationPoints(ALICE, 5);
            // With recreateThreadOnEditFail true, the failure leads to a second forum POST and a
            // new thread id.
            until(h, () -> count(r, FORUM_POST) == 2 && !red.discordForumThreadId.isEmpty());
            assertNotEquals(oldThread, red.discordForumThreadId);
        } finally {
            r.stop();
        }
    }

    @Test
    void aFailingEditWaitsWhileOtherNationsAreMirrored() throws Exception {
        WebhookReceiver r = WebhookReceiver.start(0);
        try (Host h = new Host(config(r, true, 0, false))) {
            // carol joins at block x 800, apart from the nations set up next, and founds Green
            // later.
            h.run("join carol 800 64 8");
            h.nations("erin", "Ember", "bob", "Blue");
            until(h, () -> !h.nation("Ember").discordForumMessageId.isEmpty() && !h.nation("Blue").discordForumMessageId.isEmpty());
            Nation ember = h.nation("Ember"), blue = h.nation("Blue");
            String thread = ember.discordForumThreadId;
            // Ember's edit is set up to fail, while Blue gets a normal edit and Green a first
            // POST, three forum POSTs in all.
            ember.discordForumMessageId = "42";
            // addNationPoints is called with a nation id here and a player UUID below; each
            // resolves to a nation.
            h.data().addNationPoints(ember.id, 5);
            h.data().addNationPoints(BOB, 5);
            h.run("carol> /nation create Green");
            String blueEdit = "PATCH /api/webhooks/1/forum/messages/" + blue.discordForumMessageId;
            String failing = "PATCH /api/webhooks/1/forum/messages/42";
            until(h, () -> count(r, blueEdit) == 1 && count(r, FORUM_POST) == 3 && count(r, failing) == 1);
            // Three more game seconds pass; the failing edit must not be sent again, and with
            // recreation off the thread stays.
            for (int i = 0; i < 3; i++, Thread.sleep(100)) h.run("tick 20");
            assertEquals(1, count(r, failing));
            assertEquals(thread, ember.discordForumThreadId);
        } finally {
            r.stop();
        }
    }

    @Test
    void aDeclaredWarIsPostedToTheWarWebhook() throws Exception {
        WebhookReceiver r = WebhookReceiver.start(0);
        try (Host h = new Host(config(r, true, 0, false))) {
            h.nations("alice", "Red", "bob", "Blue");
            h.run("alice> /nation war declare Blue 0");
            // The war post names attacker and defender by nation name.
            until(h, () -> r.requests().stream().anyMatch(s -> s.startsWith("POST /api/webhooks/2/war ")
                    && s.contains("war_declared: attackerNationId=Red") && s.contains("defenderNationId=Blue")));
        } finally {
            r.stop();
        }
    }

    @Test
    void nothingIsSentWhileDisabled() throws Exception {
        WebhookReceiver r = WebhookReceiver.start(0);
        try (Host h = new Host(config(r, false, 0, false))) {
            h.nations("alice", "Red", "bob", "Blue");
            h.run("alice> /nation war declare Blue 0", "tick 100");
            // The sleep gives any request started in the background time to reach the receiver
            // before the empty check.
            Thread.sleep(300);
            h.run("tick 100");
            assertEquals(List.of(), r.requests());
        } finally {
            r.stop();
        }
    }

    @Test
    void postsToOneWebhookAreSpacedByTheRateLimit() throws Exception {
        WebhookReceiver r = WebhookReceiver.start(0);
        // Posts to one webhook must be at least 1 second apart.
        try (Host h = new Host(config(r, true, 1, false))) {
            h.nations("alice", "Red", "bob", "Blue");
            h.run("alice> /nation war declare Blue 0", "tick 20");
            until(h, () -> count(r, "POST /api/webhooks/2/war") == 1);
            // Forty more ticks don't release the second war post; it comes only after a real
            // second, so the spacing follows wall time, not ticks.
            h.run("tick 20", "tick 20");
            assertEquals(1, count(r, "POST /api/webhooks/2/war"));
            Thread.sleep(1000);
            until(h, () -> count(r, "POST /api/webhooks/2/war") == 2);
        } finally {
            r.stop();
        }
    }
}
