/*
 * Drives /nation, /nair and /outpost through Host, which takes script lines such as "join alice 8
 * 64 8", "tp ..." or "alice> /nation ..." and returns the chat they produce, each message prefixed
 * with its receiver's name in brackets. Each test builds state by command, then checks both the
 * reply text and the stored data: Nation fields, h.data() lookups, OutpostSavedData and claim
 * owners from OpacBridge. The assertions also show that a nation's id equals its founder's UUID,
 * since outposts and claims are found with ALICE as well as with red.id.
 */
package org.fenlazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.fenlazo.data.Nation;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.outpost.OutpostSavedData;
import org.junit.jupiter.api.Test;

/** The /nation, /nair and /outpost commands, typed by players at the console. */
class CommandsTest {
    /**
     * Offline-mode UUIDs depend only on the name, so every run and every Host gives alice and bob
     * the same ids; the other test classes import these two.
     */
    static final UUID ALICE = Player.offlineId("alice");
    static final UUID BOB = Player.offlineId("bob");

    /**
     * Owner UUID of the claim on chunk (cx, cz) in the dimension the tests use; a block coordinate
     * maps to its chunk by dividing by 16 and rounding down, so block (1000, 1000) is chunk (62,
     * 62).
     */
    static UUID owner(Host h, int cx, int cz) {
        return OpacBridge.getClaimOwner(h.server, Level.f_46428_, cx, cz);
    }

    @Test
    void createNeedsPlaytimeThenClaimsTheCapital() throws Exception {
        try (Host h = new Host()) {
            // alice stands at block (8, 8), inside chunk (0, 0), which becomes the capital claim
            // once her nation exists.
            h.run("join alice 8 64 8");
            // A fresh player has no playtime, so founding is refused until Host.PLAY_3H adds the 3
            // hours the message asks for.
            assertTrue(h.run("alice> /nation create \"Red Land\" RED \"#FF0000\"").contains("Can't create a nation yet. Need 3.00h playtime"));
            h.run(Host.PLAY_3H);
            assertTrue(h.run("alice> /nation create \"Red Land\" RED \"#FF0000\"").contains("[alice] Created nation Red Land [RED]"));
            Nation n = h.nation("Red Land");
            // "#FF0000" goes through the hex colour parser: the '#' is dropped and FF0000 is read
            // in base 16 as 0xFF0000.
            assertEquals(0xFF0000, n.color);
            assertEquals(ALICE, owner(h, 0, 0));
            assertEquals(1, n.claimedChunks);
        }
    }

    @Test
    void tagAndColourAreChecked() throws Exception {
        try (Host h = new Host()) {
            h.run("join alice", Host.PLAY_3H);
            // "R" is one character, below the 2-character minimum for a tag, so no nation is
            // created.
            assertTrue(h.run("alice> /nation create Red R").contains("Tag must be 2-5 characters using A-Z and 0-9."));
            // Lower-case "rl" is accepted and stored upper case; "nocolour" is not six hex digits,
            // so the colour falls back to the 0x55FF55 checked below.
            h.run("alice> /nation create \"Red Land\" rl nocolour");
            assertEquals("RL", h.nation("Red Land").abbreviation);
            assertEquals(0x55FF55, h.nation("Red Land").color);
        }
    }

    @Test
    void aMissingTagIsSuggestedFromTheNameAndKeptUnique() throws Exception {
        try (Host h = new Host()) {
            // bob founds at block x 800, chunk 50, well away from alice.
            h.run("join alice", "join bob 800 64 0", Host.PLAY_3H);
            // With no tag given, the initials of "Blue Sky" give BS; "Big Stone" also gives BS, so
            // the second nation gets the suffix 1 to keep tags unique.
            assertTrue(h.run("alice> /nation create \"Blue Sky\"").contains("Created nation Blue Sky [BS]"));
            assertTrue(h.run("bob> /nation create \"Big Stone\"").contains("Created nation Big Stone [BS1]"));
        }
    }

    @Test
    void infoAndList() throws Exception {
        try (Host h = new Host()) {
            // The expected tags RED and BLUE match what AbbreviationUtil.suggestFromName gives for
            // these one-word names: a single initial is too short, so the whole name is clamped
            // and upper-cased.
            h.nations("alice", "Red", "bob", "Blue");
            String info = h.run("alice> /nation info");
            assertTrue(info.contains("[alice] Nation: Red [RED]"));
            assertTrue(info.contains("[alice] Members: 1"));
            String list = h.run("bob> /nation list");
            assertTrue(list.contains("[bob] - Red [RED] (members: 1"));
            assertTrue(list.contains("[bob] - Blue [BLUE] (members: 1"));
        }
    }

    @Test
    void inviteDeclineAndAccept() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red");
            h.run("join bob");
            h.run("alice> /nation invite bob");
            // Declining uses up the invite, so the accept that follows finds none.
            assertTrue(h.run("bob> /nation decline").contains("[bob] Declined invite from Red."));
            assertTrue(h.run("bob> /nation accept").contains("You have no (unambiguous) invites"));
            h.run("alice> /nation invite bob");
            // The second invite is accepted by naming the nation, and membership is then checked
            // in the stored data, not only in the reply.
            assertTrue(h.run("bob> /nation accept Red").contains("[bob] Joined Red."));
            assertEquals(h.nation("Red").id, h.data().getNationIdOf(BOB));
        }
    }

    @Test
    void applicationsRequestsApproveAndDeny() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "dave", "Blue");
            h.run("join bob", "join carol");
            // With applications disabled an apply is rejected outright rather than recorded.
            h.run("alice> /nation applications disable");
            assertTrue(h.run("bob> /nation apply Red").contains("That nation has applications disabled."));
            h.run("alice> /nation applications enable");
            // The output of bob's command already holds alice's notice, so the leader is told at
            // once.
            assertTrue(h.run("bob> /nation apply Red").contains("[alice] New nation application: bob"));
            // carol applies with RED, Red's tag; the deny below shows her request was recorded.
            h.run("carol> /nation apply RED");
            // Pending requests are listed by UUID, not by player name.
            assertTrue(h.run("alice> /nation requests").contains("- " + BOB));
            assertTrue(h.run("alice> /nation approve bob").contains("[bob] Your nation application was approved. Welcome!"));
            assertTrue(h.run("alice> /nation deny carol").contains("[carol] Your nation application was denied."));
            assertEquals(h.nation("Red").id, h.data().getNationIdOf(BOB));
            assertNull(h.data().getNationIdOf(Player.offlineId("carol")));
            // Approve and deny each remove the request they act on, leaving none for Red.
            assertTrue(h.data().getJoinRequestsForNation(h.nation("Red").id).isEmpty());
            // A request left behind when its player joined another nation can't pull them in.
            h.run("join gus", "gus> /nation apply Red", "dave> /nation invite gus", "gus> /nation accept");
            // gus still has a request in Red but now belongs to Blue, so approving it must fail
            // and leave his Blue membership as it is.
            assertTrue(h.run("alice> /nation approve gus").contains("[alice] Couldn't approve gus"));
            assertEquals(h.nation("Blue").id, h.data().getNationIdOf(Player.offlineId("gus")));
            assertFalse(h.nation("Red").members.containsKey(Player.offlineId("gus")));
        }
    }

    @Test
    void leaveKickLeaderAndDisband() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red");
            h.run("join bob", "join carol", "alice> /nation invite bob", "bob> /nation accept", "alice> /nation invite carol", "carol> /nation accept");
            // A leader can't simply leave; leadership must move first or the nation must be
            // disbanded.
            assertTrue(h.run("alice> /nation leave").contains("You're the leader. Transfer leadership or disband."));
            assertTrue(h.run("carol> /nation leave").contains("[carol] Left the nation."));
            h.run("alice> /nation invite carol", "carol> /nation accept");
            // bob is a plain member and can't kick the leader, while alice as leader can kick
            // carol.
            assertTrue(h.run("bob> /nation kick alice").contains("You can't kick the leader."));
            assertTrue(h.run("alice> /nation kick carol").contains("[carol] You were kicked from your nation."));
            // Handing over leadership drops the old leader to the member role, as the asserts
            // below check.
            assertTrue(h.run("alice> /nation leader bob").contains("[bob] You are now the nation leader."));
            Nation red = h.nation("Red");
            assertEquals(BOB, red.leader);
            assertEquals("member", red.members.get(ALICE));
            // Once bob leads, alice no longer may disband.
            assertTrue(h.run("alice> /nation disband").contains("Only the leader can disband."));
            assertTrue(h.run("bob> /nation disband").contains("[bob] Nation disbanded."));
            assertNull(h.nation("Red"));
            // Disbanding also clears the former leader's link to the nation.
            assertNull(h.data().getNationIdOf(ALICE));
        }
    }

    @Test
    void automationTrust() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red");
            h.run("join bob");
            UUID machine = UUID.randomUUID();
            // Three kinds of trust are added: a raw UUID with a role, a player by name with no
            // role, and a named key, quoted because it has a space.
            h.run("alice> /nation automation add " + machine + " officer", "alice> /nation automation addPlayer bob",
                    "alice> /nation automation addKey \"quarry one\" officer");
            // A role must exist in the nation, so an unknown one is refused.
            assertTrue(h.run("alice> /nation automation add " + machine + " admiral").contains("No such role: admiral"));
            Nation red = h.nation("Red");
            assertEquals("officer", red.automation.getRoleFor(machine));
            // addPlayer without a role gives bob the member role.
            assertEquals("member", red.automation.getRoleFor(BOB));
            assertEquals("officer", red.automation.getRoleForKey("quarry one"));
            assertTrue(h.run("alice> /nation automation remove " + machine).contains("Removed trust for UUID " + machine));
            String list = h.run("alice> /nation automation list");
            // addPlayer put bob's UUID in the same list as raw UUIDs, so after the machine is
            // removed only bob's remains.
            assertTrue(list.contains("Trusted automation UUIDs: [" + BOB + "]"));
            assertTrue(list.contains("Trusted automation keys: [quarry one]"));
            // bob is trusted but not a member, so the list is refused to him.
            assertTrue(h.run("bob> /nation automation list").contains("You are not in a nation."));
        }
    }

    @Test
    void nairDebugShowsTheChunk() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red");
            // alice stands on her capital chunk (0, 0): inside the 5x5 around the anchor and
            // inside no outpost's 3x3.
            String out = h.run("alice> /nair debug");
            assertTrue(out.contains("[alice] Dim=minecraft:overworld chunk=(0,0)"));
            assertTrue(out.contains("[alice] ResolvedOwnerNation=Red [RED]"));
            assertTrue(out.contains("[alice] Anchor5x5=true withinOutpost3x3=false"));
            // debug exists only under /nair; under /nation it is a parse error.
            assertTrue(h.run("alice> /nation debug").contains("Incorrect argument for command"));
        }
    }

    @Test
    void outpostCreateSetAndList() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red");
            // Block (8, 8) is the capital chunk, already owned.
            assertTrue(h.run("alice> /outpost create near").contains("This chunk is already claimed."));
            h.run("tp alice 40 64 8");
            // Block x 40 is chunk (2, 0), close enough to the capital for a normal claim, so an
            // outpost is refused there.
            assertTrue(h.run("alice> /outpost create near").contains("eligible for a regular claim; outpost not required"));
            h.run("tp alice 1000 70 1000");
            // Block (1000, 1000) is chunk (62, 62), far from any claim; the outpost costs 4 points
            // and claims that chunk for alice.
            assertTrue(h.run("alice> /outpost create far").contains("[alice] Outpost created: far (4 points)"));
            assertEquals(ALICE, owner(h, 62, 62));
            h.run("tp alice 1005 80 1003");
            // Block (1005, 1003) is still chunk (62, 62), so the teleport point moves there, with
            // y 80.
            assertTrue(h.run("alice> /outpost set far").contains("Outpost 'far' teleport point set."));
            h.run("tp alice 8 64 8");
            // From chunk (0, 0) the set is refused; the player must stand in the outpost's own
            // chunk.
            assertTrue(h.run("alice> /outpost set far").contains("You must stand in the outpost chunk"));
            assertEquals(80.0, OutpostSavedData.get(h.server.m_129783_()).getOutpost(ALICE, "far").tpY);
            assertTrue(h.run("alice> /outpost list").contains("[alice] - far @ minecraft:overworld [62,62]"));
        }
    }

    @Test
    void outpostConvertNeedsTheFull3x3() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red");
            // Only the capital chunk is owned so far, so the 3x3 check fails.
            assertTrue(h.run("alice> /outpost convert home").contains("must own the full 3x3"));
            // The claim packets below need alice's client connected.
            h.run("client alice");
            // Claims the eight chunks around (0, 0), skipping the owned centre; x * 16 + 8 is the
            // middle block of chunk x, for example x = -1 gives block -8, chunk -1.
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) continue;
                h.run("tp alice " + (x * 16 + 8) + " 64 " + (z * 16 + 8));
                PacketsTest.claim(h, org.fenlazo.net.C2SClaimOutpostActionPacket.Action.CLAIM_BUY, null);
            }
            h.run("tp alice 8 64 8");
            // With all nine chunks owned, the capital chunk can become an outpost, found again at
            // chunk (0, 0).
            assertTrue(h.run("alice> /outpost convert home").contains("[alice] Converted to outpost: home"));
            assertNotNull(OutpostSavedData.get(h.server.m_129783_()).findOutpostAt(ALICE, Level.f_46428_, 0, 0));
        }
    }

    @Test
    void nationsSurviveARestart() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red");
            h.run("join bob", "alice> /nation invite bob", "bob> /nation accept", "tp alice 1000 70 1000", "alice> /outpost create far");
            // Every check after this reads state that outlived the restart: members, leader,
            // outpost and claim owner.
            h.restart();
            Nation red = h.nation("Red");
            assertEquals(2, red.members.size());
            assertEquals(ALICE, red.leader);
            assertEquals(red.id, h.data().getNationIdOf(BOB));
            assertNotNull(OutpostSavedData.get(h.server.m_129783_()).getOutpost(red.id, "far"));
            assertEquals(ALICE, OpacBridge.getClaimOwner(h.server, Level.f_46428_, 0, 0));
            // alice joins again after the restart, and her info must not fall back to "No nation."
            assertFalse(h.run("join alice", "alice> /nation info").contains("No nation."));
        }
    }

    @Test
    void unknownNationIsNamed() throws Exception {
        try (Host h = new Host()) {
            h.run("join bob");
            // The reply echoes the name that found no match.
            assertTrue(h.run("bob> /nation apply Nowhere").contains("[bob] No nation found named: Nowhere"));
        }
    }
}
