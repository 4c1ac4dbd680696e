/*
 * Checks panel and command paths end to end through the same Host and packet helpers. The cases
 * cover role changes across a restart, built-in roles, ship claims, hover info in the nether,
 * panel refresh, fake-player keys, playtime points and outpost teleport whitelists. Each test sets
 * up state through console lines or packets, then reads the result back from the saved data or the
 * client state.
 */
package org.fenlazo;

import static org.fenlazo.CommandsTest.ALICE;
import static org.fenlazo.CommandsTest.BOB;
import static org.fenlazo.PacketsTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.server.Main;
import net.minecraft.world.item.CreativeModeTabs;

import org.fenlazo.client.xaero.HoverChunkInfoState;
import org.fenlazo.content.NairContent;
import org.fenlazo.net.C2SNationRoleActionPacket;
import org.fenlazo.net.C2SNationRoleActionPacket.Action;
import org.fenlazo.net.C2SOutpostPermsPacket;
import org.fenlazo.net.C2SRequestHoverChunkInfoPacket;
import org.fenlazo.ship.ShipClaimSavedData;
import org.junit.jupiter.api.Test;

/** Faults that kept a job from working, each checked through its job. */
class SlipsTest {
    /**
     * Every role packet here carries 10 as its last argument. key is the permission or, for
     * ROLE_ASSIGN, the member's id in string form.
     */
    static String role(Host h, Action action, String rid, String key) {
        return send(h, new C2SNationRoleActionPacket(action, rid, key, null, 10));
    }

    /** alice's Red with bob as a member; the client plays as alice. */
    static Host redWithBob() throws Exception {
        // bob joins at block 8,8 in Red's capital chunk and accepts an invite, so he is a member
        // while alice's client stays active.
        Host h = PacketsTest.red();
        h.run("join bob 8 64 8", "alice> /nation invite bob", "bob> /nation accept");
        return h;
    }

    @Test
    void roleChangesFromThePanelSurviveARestart() throws Exception {
        try (Host h = redWithBob()) {
            h.run("join carol", "alice> /nation invite carol", "carol> /nation accept");
            role(h, Action.ROLE_CREATE, "guard", null);
            assertTrue(role(h, Action.ROLE_ASSIGN, "officer", BOB.toString()).contains("now has role officer"));
            // carol is given guard, the role deleted on the next line.
            role(h, Action.ROLE_ASSIGN, "guard", net.minecraft.world.entity.player.Player.offlineId("carol").toString());
            assertTrue(role(h, Action.ROLE_DELETE, "guard", null).contains("[alice] Role guard deleted."));
            // restart stops and starts the server on the same folder, so what is asserted
            // afterwards was read back from disk. Deleting guard has left carol on member.
            h.restart();
            assertEquals("officer", h.nation("Red").getRole(BOB).id);
            assertEquals("member", h.nation("Red").members.get(net.minecraft.world.entity.player.Player.offlineId("carol")));
        }
    }

    @Test
    void theBuiltInRelationRolesCantBeDeleted() throws Exception {
        try (Host h = PacketsTest.red()) {
            // Only these three relation roles are tried, and outsider must still exist afterwards.
            for (String rid : new String[] {"outsider", "ally", "enemy"}) {
                assertTrue(role(h, Action.ROLE_DELETE, rid, null).contains("Role " + rid + " is built in and can't be deleted."));
            }
            assertNotNull(h.nation("Red").roles.get("outsider"));
        }
    }

    @Test
    void aRefusedShipControlBlockLeavesTheOtherNationsClaim() throws Exception {
        try (Host h = PacketsTest.onShip()) {
            // Allowing claim_place for everyone on ship 7 lets bob's placement get past the crew
            // rules, so its refusal comes from the ship claim itself.
            send(h, new org.fenlazo.ship.net.C2SShipPermActionPacket(7, "group", "everyone", "claim_place", true));
            // bob joins at block 400, founds Blue after three hours of play, then steps onto ship
            // 7 at chunk 1,1.
            h.run("join bob 400 64 400", Host.PLAY_3H, "bob> /nation create Blue", "tp bob 24 65 24");
            assertTrue(h.run("place bob 24 65 24 fenlazo:nation_ship_control").contains("[bob] [NAIR] This ship is already claimed."));
            assertEquals(ALICE, ShipClaimSavedData.get(h.server).getClaim(7).nationId);
            // Breaking alice's control block at 20,65,20 removes the ship's claim.
            h.run("break alice 20 65 20");
            assertTrue(ShipClaimSavedData.get(h.server).getClaim(7) == null);
        }
    }

    @Test
    void hoverInfoOutsideTheOverworldSeesTheOutposts() throws Exception {
        try (Host h = PacketsTest.red()) {
            // Block 808 is chunk 50 in the nether, so the outpost claims chunk 50,50 there.
            h.run("tp alice 808 64 808 the_nether", "alice> /outpost create nether");
            // The request carries only chunk coordinates; chunk 51,50 borders the nether outpost,
            // which gives the 3x3 outpost reason.
            send(h, new C2SRequestHoverChunkInfoPacket(51, 50));
            assertEquals("near outpost (3x3)", HoverChunkInfoState.get(51, 50).reason());
        }
    }

    @Test
    void thePanelRebuildsWhenTheServersReplyArrives() throws Exception {
        try (Host h = ConsoleTest.panel()) {
            // The Refresh reply arrives on the tick after it, and the panel must be rebuilt from
            // that reply to show dave's application.
            h.run("click Members", "join dave", "dave> /nation apply Red", "click Refresh", "tick 1");
            assertTrue(h.run("show").contains("[button: Approve]"));
        }
    }

    @Test
    void aFakePlayerIsTrustedByItsNameAsAKey() throws Exception {
        try (Host h = PacketsTest.red()) {
            // A fake player named quarry stands above the stone, and without a key its break is
            // canceled.
            h.run("setblock 4 64 4 stone", "fake quarry 4 65 4");
            assertTrue(h.run("break quarry 4 64 4").contains("Breaking minecraft:stone at 4, 64, 4 was canceled"));
            // Adding quarry's name as an automation key lets the same break through.
            h.run("alice> /nation automation addKey quarry");
            assertTrue(h.run("break quarry 4 64 4").contains("quarry broke minecraft:stone"));
        }
    }

    @Test
    void playtimePaidToOneNationIsNotPaidAgainToTheNext() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue");
            // tick 72000 is one hour at 20 ticks a second, played while carol is in Red; she then
            // leaves.
            h.run("join carol", "alice> /nation invite carol", "carol> /nation accept", "tick 72000", "carol> /nation leave");
            int blue = h.nation("Blue").points;
            h.run("bob> /nation invite carol", "carol> /nation accept");
            // Blue's points are the same before and after carol joins, so her hour is not counted
            // again.
            assertEquals(blue, h.nation("Blue").points);
        }
    }

    @Test
    void theShipControlItemIsInTheCreativeTabs() {
        // Needs no Host: Main.TAB_CONTENTS is read directly for two tabs.
        assertTrue(Main.TAB_CONTENTS.get(CreativeModeTabs.f_256791_).contains(NairContent.NATION_SHIP_CONTROL_ITEM.get()));
        assertTrue(Main.TAB_CONTENTS.get(CreativeModeTabs.f_256869_).contains(NairContent.NATION_SHIP_CONTROL_ITEM.get()));
    }

    @Test
    void theOutpostTeleportWhitelistIsApplied() throws Exception {
        try (Host h = redWithBob()) {
            h.run("tp alice 1000 64 1000", "alice> /outpost create far");
            send(h, new C2SOutpostPermsPacket("far", true, Set.of("officer")));
            // The whitelist names only officer, so bob as a plain member is refused until he holds
            // that role.
            assertTrue(h.run("bob> /outpost tp far").contains("[bob] Your role may not teleport to outpost far."));
            role(h, Action.ROLE_ASSIGN, "officer", BOB.toString());
            assertTrue(h.run("bob> /outpost tp far").contains("[bob] Teleport warming up (5s)."));
        }
    }
}
