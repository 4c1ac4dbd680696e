/*
 * Drives the nation panel's packets end to end. Each test builds a world through Host and picks
 * whose client sends with a "client <name>" line. It then queues a packet with
 * NairNet.sendToServer and runs one tick. After that tick both the printed reply and the
 * client-side state classes (feedback, nation, directory, claim cache, preview, hover, outpost,
 * war, ship screen) can be asserted. A packet sent without a following tick is never handled,
 * which is why every send goes through send. Server state is read back directly from the
 * saved-data classes to check that a reply matches what was stored.
 */
package org.fenlazo;

import static org.fenlazo.CommandsTest.ALICE;
import static org.fenlazo.CommandsTest.BOB;
import static org.fenlazo.CommandsTest.owner;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.fenlazo.client.claims.ClientClaimCache;
import org.fenlazo.client.ui.ClaimPreviewState;
import org.fenlazo.client.ui.NationDirectoryState;
import org.fenlazo.client.ui.NationUiState;
import org.fenlazo.client.ui.OutpostUiState;
import org.fenlazo.client.ui.UiFeedbackState;
import org.fenlazo.client.ui.WarUiState;
import org.fenlazo.client.xaero.HoverChunkInfoState;
import org.fenlazo.net.C2SClaimOutpostActionPacket;
import org.fenlazo.net.C2SClaimOutpostActionPacket.Action;
import org.fenlazo.net.C2SDiplomacyActionPacket;
import org.fenlazo.net.C2SNationRoleActionPacket;
import org.fenlazo.net.C2SOutpostPermsPacket;
import org.fenlazo.net.C2SRequestClaimPreviewPacket;
import org.fenlazo.net.C2SRequestClaimsPacket;
import org.fenlazo.net.C2SRequestHoverChunkInfoPacket;
import org.fenlazo.net.C2SRequestNationDirectoryPacket;
import org.fenlazo.net.C2SRequestNationUiStatePacket;
import org.fenlazo.net.C2SRequestOutpostsPacket;
import org.fenlazo.net.C2SRequestWarStatePacket;
import org.fenlazo.net.C2SWarDeclarePacket;
import org.fenlazo.net.NairNet;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.outpost.OutpostSavedData;
import org.fenlazo.perm.NairPerm;
import org.fenlazo.perm.PermissionProfile;
import org.fenlazo.ship.ShipAccessGroup;
import org.fenlazo.ship.ShipClaimSavedData;
import org.fenlazo.ship.net.C2SOpenShipControlPacket;
import org.fenlazo.ship.net.C2SShipPermActionPacket;
import org.fenlazo.ship.ui.ShipControlScreen;
import org.junit.jupiter.api.Test;

/** Packets sent from the game client through NairNet's channel, as the nation panel sends them. */
class PacketsTest {
    /** alice founds Red at chunk 0,0 (its capital claim) and the client plays as her. */
    static Host red() throws Exception {
        // Host() loads the RICH config, so points never hold back the claims and outposts these
        // tests make.
        Host h = new Host();
        // nations joins alice at x = 0*400+8 = 8, which lies in chunk 0,0, plays three hours and
        // founds Red there, so Red's first claim is chunk 0,0.
        h.nations("alice", "Red");
        // Packets sent after this come from alice's client until another client line switches it.
        h.run("client alice");
        return h;
    }

    /** Sends from the game client; the next tick delivers it and the replies. */
    static String send(Host h, Object packet) {
        // The packet only queues here; nothing reaches the server until a tick runs.
        NairNet.sendToServer(packet);
        // The returned text is everything that one tick printed, including the chat lines of the
        // reply, so callers can search it for a message.
        return h.run("tick 1");
    }

    /**
     * A null name is passed for actions that work on the chunk the player stands in, such as
     * CLAIM_BUY and UNCLAIM.
     */
    static String claim(Host h, Action action, String name) {
        return send(h, new C2SClaimOutpostActionPacket(action, name));
    }

    static OutpostSavedData outposts(Host h) {
        return OutpostSavedData.get(h.server.m_129783_());
    }

    @Test
    void aChunkFarAwayCantBeBought() throws Exception {
        try (Host h = red()) {
            // Block 1000 lies in chunk 1000/16 = 62, far from Red's chunk 0,0, so CLAIM_BUY is
            // refused and chunk 62,62 stays unowned.
            h.run("tp alice 1000 64 1000");
            claim(h, Action.CLAIM_BUY, null);
            assertNull(owner(h, 62, 62));
            // The refusal reaches the client as error feedback, not only as printed chat.
            assertTrue(UiFeedbackState.isError());
            assertTrue(UiFeedbackState.getMessage().startsWith("Not eligible"));
        }
    }

    @Test
    void unclaimTakesTheOutpostButNeverTheCapital() throws Exception {
        try (Host h = red()) {
            h.run("tp alice 1000 64 1000");
            // An outpost at chunk 62,62 gives Red a second claim away from the capital.
            claim(h, Action.OUTPOST_CREATE, "far");
            // Block 24 is chunk 1,0, next to the capital chunk, so buying it succeeds and UNCLAIM
            // then drops it.
            h.run("tp alice 24 64 8");
            claim(h, Action.CLAIM_BUY, null);
            assertTrue(claim(h, Action.UNCLAIM, null).contains("[alice] Unclaimed chunk."));
            assertNull(owner(h, 1, 0));

            h.run("tp alice 1000 64 1000");
            // Once far is the capital, UNCLAIM while standing in chunk 62,62 is refused.
            claim(h, Action.OUTPOST_SET_CAPITAL, "far");
            assertTrue(claim(h, Action.UNCLAIM, null).contains("This is your capital; it can't be unclaimed."));
            assertEquals(ALICE, owner(h, 62, 62));
            // Chunk 1,0 was released above, so UNCLAIM there reports land that isn't Red's.
            h.run("tp alice 24 64 8");
            assertTrue(claim(h, Action.UNCLAIM, null).contains("This chunk isn't your nation's."));

            // The nether's chunk 0,0 is not the overworld capital's.
            var nether = net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation("the_nether"));
            // Block 8,8 in the nether is that dimension's chunk 0,0, a separate claim from Red's
            // overworld chunk 0,0.
            h.run("tp alice 8 64 8 the_nether");
            claim(h, Action.OUTPOST_CREATE, "deep");
            assertEquals(ALICE, OpacBridge.getClaimOwner(h.server, nether, 0, 0));
            // Unclaiming a chunk that holds an outpost removes the outpost as well, while the
            // overworld chunk with the same coordinates keeps its owner.
            assertTrue(claim(h, Action.UNCLAIM, null).contains("[alice] Unclaimed chunk and removed outpost deep."));
            assertNull(OpacBridge.getClaimOwner(h.server, nether, 0, 0));
            assertEquals(ALICE, owner(h, 0, 0));
        }
    }

    @Test
    void outpostNamesAreChecked() throws Exception {
        try (Host h = red()) {
            h.run("tp alice 1000 64 1000");
            // A name made only of a space counts as missing.
            assertTrue(claim(h, Action.OUTPOST_CREATE, " ").contains("Outpost name required."));
            claim(h, Action.OUTPOST_CREATE, "far");
            h.run("tp alice 8 64 8");
            // Converting the capital chunk under a name already taken is refused, and the count of
            // one below shows nothing was added.
            assertTrue(claim(h, Action.OUTPOST_CONVERT, "far").contains("Outpost with that name already exists."));
            assertEquals(1, outposts(h).getOutposts(ALICE).size());
        }
    }

    @Test
    void setTheCapital() throws Exception {
        try (Host h = red()) {
            h.run("tp alice 1000 64 1000");
            claim(h, Action.OUTPOST_CREATE, "far");
            // An unknown name is reported back exactly as it was sent.
            assertTrue(claim(h, Action.OUTPOST_SET_CAPITAL, "nowhere").contains("Outpost not found: nowhere"));
            assertTrue(claim(h, Action.OUTPOST_SET_CAPITAL, "far").contains("'far' is now the capital."));
            // The lookup ignores case: FAR finds far, and the reply uses the stored name.
            assertTrue(claim(h, Action.OUTPOST_SET_CAPITAL, "FAR").contains("'far' is already the capital."));
            assertTrue(outposts(h).getCapital(ALICE).name.equals("far"));
        }
    }

    /**
     * The target is a name or tag for REQUEST_ALLY and SET_ENEMY. For ACCEPT_ALLY, DENY_ALLY,
     * REMOVE_ALLY and CLEAR_ENEMY it is the other nation's id in string form, as the tests below
     * send it.
     */
    static String diplo(Host h, C2SDiplomacyActionPacket.Action action, String target) {
        return send(h, new C2SDiplomacyActionPacket(action, target));
    }

    @Test
    void requestAnAllianceAndAcceptIt() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue");
            h.run("client alice");
            assertTrue(diplo(h, C2SDiplomacyActionPacket.Action.REQUEST_ALLY, "Nowhere").contains("Nation not found: Nowhere"));
            // Matching ignores case, so RED names alice's own nation and is refused.
            assertTrue(diplo(h, C2SDiplomacyActionPacket.Action.REQUEST_ALLY, "RED").contains("That's your own nation."));
            // The request is made straight on the saved data, so only the accept goes through a
            // packet.
            h.data().requestAlly(ALICE, BOB);
            h.run("client bob");
            // After accepting, the alliance reads true from both sides.
            assertTrue(diplo(h, C2SDiplomacyActionPacket.Action.ACCEPT_ALLY, ALICE.toString()).contains("[bob] Allied with Red."));
            assertTrue(h.data().isAllied(ALICE, BOB));
            assertTrue(h.data().isAllied(BOB, ALICE));
        }
    }

    @Test
    void acceptNeedsARequestAndDenyDropsIt() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue");
            h.run("client bob");
            // Accepting while Red has no pending request is refused.
            assertTrue(diplo(h, C2SDiplomacyActionPacket.Action.ACCEPT_ALLY, ALICE.toString()).contains("Red hasn't asked for an alliance."));
            h.run("client alice");
            diplo(h, C2SDiplomacyActionPacket.Action.REQUEST_ALLY, "Blue");
            h.run("client bob");
            // Denying clears Blue's pending request from Red without forming an alliance.
            assertTrue(diplo(h, C2SDiplomacyActionPacket.Action.DENY_ALLY, ALICE.toString()).contains("[bob] Denied the alliance request of Red."));
            assertFalse(h.data().hasPendingAllyRequest(BOB, ALICE));
            assertFalse(h.data().isAllied(ALICE, BOB));
        }
    }

    @Test
    void removeAnAlly() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue");
            // acceptAlly on the saved data forms the alliance with no request, to set up the
            // removal.
            h.data().acceptAlly(ALICE, BOB);
            h.run("client alice");
            assertTrue(diplo(h, C2SDiplomacyActionPacket.Action.REMOVE_ALLY, BOB.toString()).contains("No longer allied with Blue."));
            assertFalse(h.data().isAllied(BOB, ALICE));
        }
    }

    @Test
    void markAndClearAnEnemy() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue");
            h.run("join carol", "alice> /nation invite carol", "carol> /nation accept", "client carol");
            // Denying DIPLOMACY_MANAGE on the member role makes carol's SET_ENEMY fail, while
            // alice's request from her own client goes through.
            h.nation("Red").roles.get("member").perms.setOverride(NairPerm.DIPLOMACY_MANAGE.id, org.fenlazo.perm.TriState.DENY);
            assertTrue(diplo(h, C2SDiplomacyActionPacket.Action.SET_ENEMY, "Blue").contains("No permission to manage diplomacy."));
            h.run("client alice");
            assertTrue(diplo(h, C2SDiplomacyActionPacket.Action.SET_ENEMY, "Blue").contains("Blue is now an enemy."));
            // The relation is checked with both argument orders across the set and clear steps.
            assertTrue(h.data().isEnemy(BOB, ALICE));
            diplo(h, C2SDiplomacyActionPacket.Action.CLEAR_ENEMY, BOB.toString());
            assertFalse(h.data().isEnemy(ALICE, BOB));
        }
    }

    @Test
    void nationStateAndDirectory() throws Exception {
        try (Host h = new Host()) {
            h.nations("alice", "Red", "bob", "Blue");
            h.run("client alice");
            // The reply fills NationUiState; alice is listed first among the members and leader
            // first among the roles.
            send(h, new C2SRequestNationUiStatePacket());
            NationUiState st = NationUiState.get();
            assertEquals("Red", st.name());
            assertEquals("alice", st.members().get(0).playerName());
            assertEquals("leader", st.roles().get(0).id());
            send(h, new C2SRequestNationDirectoryPacket());
            // Comparing as sets ignores the order in which the directory lists nations.
            assertEquals(Set.of("Red", "Blue"), Set.copyOf(NationDirectoryState.get().stream().map(NationDirectoryState.NationEntry::name).toList()));
        }
    }

    @Test
    void roleActions() throws Exception {
        try (Host h = red()) {
            // The last argument is 20 here and 0 in the other role actions below.
            assertTrue(send(h, new C2SNationRoleActionPacket(C2SNationRoleActionPacket.Action.ROLE_CREATE, "guard", null, null, 20)).contains("[alice] Role guard created."));
            // An id with a space and capitals is rejected as invalid.
            assertTrue(send(h, new C2SNationRoleActionPacket(C2SNationRoleActionPacket.Action.ROLE_CREATE, "Bad Id", null, null, 0)).contains("Invalid role id."));
            // The value deny is taken in lower case and stored as DENY, which the role's
            // permission check then enforces.
            assertTrue(send(h, new C2SNationRoleActionPacket(C2SNationRoleActionPacket.Action.ROLE_PERM, "guard", "claim_break", "deny", 0)).contains("[alice] Role guard: permission claim_break set to DENY."));
            assertFalse(h.nation("Red").roles.get("guard").perms.allows(NairPerm.CLAIM_BREAK));
            assertTrue(send(h, new C2SNationRoleActionPacket(C2SNationRoleActionPacket.Action.ROLE_DELETE, "officer", null, null, 0)).contains("[alice] Role officer is built in and can't be deleted."));
            // An officer may manage roles but not hand out one ranked above their own.
            h.run("join bob 8 64 8", "alice> /nation invite bob", "bob> /nation accept");
            // Still on alice's client, this makes bob an officer before his own client takes over.
            send(h, new C2SNationRoleActionPacket(C2SNationRoleActionPacket.Action.ROLE_ASSIGN, "officer", BOB.toString(), null, 0));
            h.run("client bob");
            // bob's attempt to give himself leader is refused, and his role stays officer.
            assertTrue(send(h, new C2SNationRoleActionPacket(C2SNationRoleActionPacket.Action.ROLE_ASSIGN, "leader", BOB.toString(), null, 0)).contains("[bob] Role leader ranks above your own."));
            assertEquals("officer", h.nation("Red").getRole(BOB).id);
        }
    }

    @Test
    void claimsOfARegionReachTheMapCache() throws Exception {
        try (Host h = red()) {
            // The request covers chunks -2..2 on both axes of the overworld. The reply fills
            // ClientClaimCache per chunk, marking Red's 0,0 as SELF and leaving unclaimed 1,0
            // empty.
            send(h, new C2SRequestClaimsPacket(new ResourceLocation("overworld"), -2, -2, 2, 2));
            ClientClaimCache.Info info = ClientClaimCache.get(0, 0);
            assertEquals("Red", info.name);
            assertEquals("SELF", info.relationName());
            assertNull(ClientClaimCache.get(1, 0));
        }
    }

    @Test
    void claimPreviewAndHoverInfo() throws Exception {
        try (Host h = red()) {
            // alice stands at block 8,8, in chunk 0,0, so the preview reports land that is already
            // Red's.
            send(h, new C2SRequestClaimPreviewPacket());
            assertEquals(ClaimPreviewState.Status.OWNED_BY_US, ClaimPreviewState.get().status());
            // Chunk 1,0 borders the capital, so the hover reply allows a regular claim and gives
            // the 5x5 reason.
            send(h, new C2SRequestHoverChunkInfoPacket(1, 0));
            HoverChunkInfoState.Info info = HoverChunkInfoState.get(1, 0);
            assertTrue(info.canClaimRegular());
            assertEquals("near owned land (5x5)", info.reason());
        }
    }

    @Test
    void outpostListAndPerms() throws Exception {
        try (Host h = red()) {
            h.run("tp alice 1000 64 1000");
            claim(h, Action.OUTPOST_CREATE, "far");
            // The list reply fills OutpostUiState, whose first entry is far.
            send(h, new C2SRequestOutpostsPacket());
            assertEquals("far", OutpostUiState.get().get(0).name());
            // The perms reply refreshes the same list, so the whitelist's role ids show there
            // without a new request, and the stored outpost has its whitelist turned on.
            send(h, new C2SOutpostPermsPacket("far", true, Set.of("officer")));
            assertEquals(java.util.List.of("officer"), OutpostUiState.get().get(0).allowedRoleIds());
            assertTrue(outposts(h).getOutpost(ALICE, "far").whitelistEnabled);
            assertTrue(send(h, new C2SOutpostPermsPacket("nowhere", true, Set.of())).contains("Outpost not found: nowhere"));
        }
    }

    @Test
    void noWarStateAndAnUnknownTarget() throws Exception {
        try (Host h = red()) {
            send(h, new C2SRequestWarStatePacket());
            // With no war, the reply leaves WarUiState null.
            assertNull(WarUiState.get());
            assertTrue(send(h, new C2SWarDeclarePacket("Nowhere")).contains("Nation not found: Nowhere"));
        }
    }

    /** alice stands on ship 7 (chunks 0..1, 0..1) and places the ship control block there. */
    static Host onShip() throws Exception {
        Host h = red();
        // Ship 7 spans chunks 0..1 on both axes, so block 20,20 (chunk 1,1) is on it. Placing the
        // control block there claims the ship and opens its screen on alice's client.
        h.run("ship 7 0 0 1 1", "place alice 20 65 20 fenlazo:nation_ship_control");
        return h;
    }

    @Test
    void shipControlOpensAndItsTogglesChangeTheGroups() throws Exception {
        try (Host h = onShip()) {
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof ShipControlScreen);
            // show prints the open screen's widgets, and the cycle button for EVERYONE is among
            // them.
            assertTrue(h.run("show").contains("[cycle: EVERYONE = DENY]"));
            assertTrue(h.run("click EVERYONE").contains("Clicked DENY"));
            // The profile is fetched once and read again after the packet, so the packet has to
            // change this same object for the later checks to hold.
            PermissionProfile everyone = ShipClaimSavedData.get(h.server).getClaim(7).profileForGroup(ShipAccessGroup.EVERYONE);
            assertTrue(everyone.has(NairPerm.CLAIM_BREAK) && everyone.allows(NairPerm.CLAIM_BREAK));
            // The packet turns claim_break off for the everyone group of ship 7, and the screen
            // then lists the same cycle label as before the click.
            send(h, new C2SShipPermActionPacket(7, "group", "everyone", "claim_break", false));
            assertFalse(everyone.allows(NairPerm.CLAIM_BREAK));
            assertTrue(h.run("show").contains("[cycle: EVERYONE = DENY]"));
        }
    }

    @Test
    void openShipControlFromWhereThePlayerStands() throws Exception {
        try (Host h = onShip()) {
            // close clears the screen, so only the packet can reopen it.
            h.run("close");
            assertNull(Minecraft.m_91087_().f_91080_);
            send(h, new C2SOpenShipControlPacket());
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof ShipControlScreen);
            // At block 1000 alice is off ship 7, so the packet opens nothing, while the ship's
            // claim stays.
            h.run("close", "tp alice 1000 64 1000");
            send(h, new C2SOpenShipControlPacket());
            assertNull(Minecraft.m_91087_().f_91080_);
            assertNotNull(ShipClaimSavedData.get(h.server).getClaim(7));
        }
    }
}
