/*
 * Exercises the client side through Host: "client" connects a game client, "map" opens the world
 * map, "click" presses a labelled button, "type N text" fills the Nth field, "show" prints the
 * screen and "tick N" advances the server. Each test drives a screen or a server loop, then checks
 * stored nation, war, outpost or ship-claim data rather than only the rendered text. panel() gives
 * the common start: alice's nation Red from PacketsTest.red() with the Nation panel open over the
 * world map.
 */
package org.fenlazo;

import static org.fenlazo.CommandsTest.ALICE;
import static org.fenlazo.CommandsTest.BOB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.fenlazo.net.C2SClaimOutpostActionPacket;
import org.fenlazo.ship.ShipClaimSavedData;
import org.fenlazo.war.WarSavedData;
import org.junit.jupiter.api.Test;

/** Jobs as a user runs them from the console: the game client's screens, ticks, chat and logins. */
class ConsoleTest {
    /** alice's Red with the nation panel open on top of the world map. */
    static Host panel() throws Exception {
        Host h = PacketsTest.red();
        // The Nation button lives on the world map, so the map is opened before clicking it.
        h.run("map", "click Nation");
        return h;
    }

    @Test
    void theNationPanelFromTheWorldMapFoundsANation() throws Exception {
        try (Host h = new Host()) {
            // alice gets the 3 hours needed to found a nation and a connected client to open the
            // map.
            h.run("join alice 8 64 8", Host.PLAY_3H, "client alice", "map");
            assertTrue(h.run("show").contains("[button: Nation]"));
            String panel = h.run("click Nation", "click Overview", "show");
            assertTrue(panel.contains("Not in a nation"));
            // Field 1 takes the name and field 2 the tag; lower-case rl is shown as RL.
            h.run("type 1 Red Land", "type 2 rl");
            assertTrue(h.run("click Create Nation", "show").contains("Red Land [RL]"));
            assertEquals(ALICE, h.nation("Red Land").leader);
            // Founding from the panel also makes a capital outpost named Capital.
            assertEquals("Capital", PacketsTest.outposts(h).getCapital(ALICE).name);
            // Closing the panel returns to the world map beneath it.
            assertTrue(h.run("close", "show").contains("Screen: World Map"));
        }
    }

    @Test
    void overviewAndMembersTabs() throws Exception {
        try (Host h = panel()) {
            h.run("join bob", "alice> /nation invite bob", "bob> /nation accept");
            // The label shows the current state, so clicking Applications: ON turns applications
            // off.
            h.run("click Applications: ON");
            assertFalse(h.nation("Red").applicationsEnabled);
            // Members are listed with their role; selecting bob, typing officer and pressing
            // Assign changes his role.
            h.run("click Members", "click bob [member]", "type 1 officer", "click Assign");
            assertEquals("officer", h.nation("Red").getRole(BOB).id);
            // Reopening Members, selecting bob and pressing Kick removes him from the nation.
            h.run("click Members", "click bob", "click Kick");
            assertNull(h.data().getNationIdOf(BOB));
        }
    }

    @Test
    void rolesTabCreatesARole() throws Exception {
        try (Host h = panel()) {
            // Field 1 is the role id and field 2 its rank.
            h.run("click Roles", "type 1 guard", "type 2 20", "click Create");
            assertEquals(20, h.nation("Red").roles.get("guard").rank);
        }
    }

    @Test
    void claimsTabBuysAChunkAndListsOutpostRoles() throws Exception {
        try (Host h = panel()) {
            // Block x 24 is chunk (1, 0), beside the capital; one tick runs before the tab is read
            // for its eligibility line.
            h.run("tp alice 24 64 8", "click Claims", "tick 1");
            assertTrue(h.run("show").contains("Eligible: Claim"));
            assertTrue(h.run("click Buy claim").contains("[alice] Claimed chunk (4 points)."));
            assertEquals(ALICE, CommandsTest.owner(h, 1, 0));
            // The capital plus the bought chunk make 2.
            assertEquals(2, h.nation("Red").claimedChunks);
            // At chunk (62, 62) an outpost named far is made from the Claims tab, then its Perms
            // view is opened.
            h.run("tp alice 1000 64 1000", "tick 1", "type 1 far", "tick 1", "click Create outpost", "click Claims", "click Perms");
            String perms = h.run("show");
            // The Officer role is offered unchecked and no Everyone entry appears.
            assertTrue(perms.contains("[button: [ ] Officer]"));
            assertFalse(perms.contains("Everyone"));
            // Without a config override the teleport warm-up is 5 seconds.
            assertTrue(h.run("click Close", "click TP far").contains("[alice] Teleport warming up (5s)."));
        }
    }

    @Test
    void diploAndWarTabs() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue");
            // The Diplo tab sends an ally request to Blue; it is stored under bob and alice
            // because nation ids equal the founders' UUIDs.
            h.run("client alice", "map", "click Nation", "click Diplo", "type 1 Blue", "click Request Ally");
            assertTrue(h.data().hasPendingAllyRequest(BOB, ALICE));
            h.run("click War", "type 1 Blue", "click Declare War");
            // The war is found by the attacker's id and names Blue as defender; the War tab then
            // shows it pending, seen from side A.
            assertEquals(BOB, WarSavedData.get(h.server.m_129783_()).findActiveForNation(ALICE).defenderNation);
            assertTrue(h.run("click War", "show").contains("Status: PENDING | Side: A"));
        }
    }

    @Test
    void theMapOverlayLabelsClaimsAndShowsTheHoveredChunk() throws Exception {
        try (Host h = PacketsTest.red()) {
            // Buys chunks 1 to 5 along z = 0, so Red owns a row of six chunks from x 0 to 5.
            for (int x = 1; x <= 5; x++) {
                h.run("tp alice " + (x * 16 + 8) + " 64 8");
                PacketsTest.claim(h, C2SClaimOutpostActionPacket.Action.CLAIM_BUY, null);
            }
            h.run("tp alice 8 64 8", "map", "show");
            // The overlay prints the tag on its own line, indented by two spaces.
            assertTrue(h.run("show").lines().anyMatch(l -> l.equals("  RED")));
            // The screen point given to show is expected to lie over a Red chunk; the hover text
            // names the nation and its relation to the viewer.
            String hover = h.run("show 213 120");
            assertTrue(hover.contains("Nation: Red [RED]"));
            assertTrue(hover.contains("Relation: SELF"));
        }
    }

    @Test
    void chatPrefixAndScoreboardTeam() throws Exception {
        try (Host h = PacketsTest.red()) {
            h.run("join bob");
            // bob, in no nation, sees alice's chat with her tag in front.
            assertTrue(h.run("alice> hello").contains("[bob] [RED] alice: hello"));
            // The team prefix is read only after 200 ticks; bob, in no nation, has no team.
            h.run("tick 200");
            var team = h.server.getScoreboard().getPlayersTeam("alice");
            assertEquals("[RED] ", team.getPlayerPrefix().getString());
            assertNull(h.server.getScoreboard().getPlayersTeam("bob"));
        }
    }

    @Test
    void playtimeEarnsHourlyPoints() throws Exception {
        try (Host h = PacketsTest.red()) {
            int before = h.nation("Red").points;
            // 72000 ticks at 20 per second is one hour, which adds 100 points to Red and 3600
            // seconds to alice's 3 hours of playtime.
            h.run("tick 72000");
            assertEquals(before + 100, h.nation("Red").points);
            assertEquals(3 * 3600 + 3600, h.data().getPlaytimeSeconds(ALICE));
        }
    }

    @Test
    void approversAreToldOfPendingApplicationsOnLogin() throws Exception {
        try (Host h = PacketsTest.red()) {
            // alice is offline when bob applies, so the notice waits for her next login.
            h.run("quit alice", "join bob", "bob> /nation apply Red");
            assertTrue(h.run("join alice").contains("[alice] There are pending nation applications. Use /nation requests (or the UI)."));
        }
    }

    @Test
    void outpostTeleportWarmupCooldownAndDamage() throws Exception {
        // Host.RICH plus a TOML section cuts the warm-up to 1 second and drops the full-health
        // rule, so a hurt player can still start a teleport.
        try (Host h = new Host(Host.RICH + "[outposts]\ntpWarmupSeconds = 1\ntpRequireFullHealth = false\n")) {
            h.nations("alice", "Red");
            h.run("tp alice 1000 64 1000", "alice> /outpost create far", "tp alice 8 64 8");
            // Damage during the warm-up cancels the teleport.
            assertTrue(h.run("alice> /outpost tp far", "hurt alice 1").contains("[alice] Teleport cancelled: you took damage."));
            h.run("alice> /outpost tp far");
            // The warm-up runs on real time: a tick right away does nothing, while one after 1.1 s
            // of sleep completes it.
            assertFalse(h.run("tick 1").contains("Teleported"));
            Thread.sleep(1100);
            assertTrue(h.run("tick 1").contains("[alice] Teleported to outpost: far"));
            // alice lands at the outpost's x, 1000.
            assertEquals(1000.0, h.server.m_6846_().getPlayerByName("alice").m_20185_());
            // A finished teleport starts a 900 second cooldown.
            assertTrue(h.run("alice> /outpost tp far").contains("[alice] Outpost TP is on cooldown for 900s."));
        }
    }

    @Test
    void theConfigIsReadAtStart() throws Exception {
        // With chat disabled in the config, messages keep the plain <name> form with no tag.
        try (Host h = new Host("[chat]\nenabled = false\n")) {
            h.nations("alice", "Red");
            assertTrue(h.run("alice> hello").contains("[alice] <alice> hello"));
        }
    }

    @Test
    void shipClaimsOfACaptainWhoLeftArePruned() throws Exception {
        try (Host h = PacketsTest.red()) {
            // bob joins Red and places the ship control block where he stands; after 1200 ticks
            // the ship's claim names him captain.
            h.run("join bob 20 65 20", "alice> /nation invite bob", "bob> /nation accept", "ship 7 0 0 1 1",
                    "place bob 20 65 20 fenlazo:nation_ship_control", "tick 1200");
            assertEquals(BOB, ShipClaimSavedData.get(h.server).getClaim(7).captainId);
            // After bob leaves, another 1200 ticks prune the claim and the control block at (20,
            // 65, 20) is gone.
            h.run("bob> /nation leave", "tick 1200");
            assertNull(ShipClaimSavedData.get(h.server).getClaim(7));
            assertTrue(h.server.m_129783_().m_8055_(new BlockPos(20, 65, 20)).m_60713_(Blocks.AIR));
        }
    }
}
