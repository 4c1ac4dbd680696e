/*
 * Checks claim protection in Red's capital chunk 0,0 as the host fires break, place, use, attack,
 * container and explosion events for bob. Bob is an outsider unless a test makes him a member, an
 * op or an enemy at war. Each refusal prints a chat line naming the permission that blocked it and
 * a log line saying the event was canceled. The block state is then read back to show that nothing
 * changed.
 */
package org.fenlazo;

import static org.fenlazo.CommandsTest.ALICE;
import static org.fenlazo.CommandsTest.BOB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Blocks;

import org.fenlazo.net.C2SNationRoleActionPacket;
import org.fenlazo.net.C2SNationRoleActionPacket.Action;
import org.fenlazo.war.WarRecord;
import org.fenlazo.war.WarService;
import org.fenlazo.war.WarStatus;
import org.junit.jupiter.api.Test;

/** Other nations' players and outsiders in a claim (Red's capital chunk 0,0), as the host fires the events. */
class ProtectionTest {
    /**
     * Every refusal in Red's land starts with this text and ends with the permission key in
     * parentheses.
     */
    static final String REFUSED = "[bob] Nope. This land belongs to Red";
    /**
     * A per-block permission key for viewing chest containers in a claim.
     */
    static final String VIEW_CHEST = "claims.use.containers.view.block.minecraft:chest";

    /**
     * alice founds Red at chunk 0,0, and bob joins at block 8,8 inside it. The stone, lever and
     * chest at 4,4, 5,5 and 6,6 all lie in that chunk. The config string lets a test change
     * protections on top of RICH.
     */
    static Host redAndBob(String config) throws Exception {
        Host h = new Host(config);
        h.nations("alice", "Red");
        h.run("join bob 8 64 8", "setblock 4 64 4 stone", "setblock 5 64 5 lever", "setblock 6 64 6 chest");
        return h;
    }

    /**
     * True while the stone at 4,64,4 still stands, so a false result means a break went through.
     */
    static boolean stone(Host h) {
        return h.server.m_129783_().m_8055_(new BlockPos(4, 64, 4)).m_60713_(Blocks.STONE);
    }

    @Test
    void anOutsiderCantBreakPlaceOrUseALever() throws Exception {
        try (Host h = redAndBob(Host.RICH)) {
            // Three events run in one go, and each refusal names its own permission.
            String out = h.run("break bob 4 64 4", "place bob 3 64 3 stone", "use bob 5 64 5");
            assertTrue(out.contains(REFUSED + " (claim_break)."));
            assertTrue(out.contains(REFUSED + " (claim_place)."));
            assertTrue(out.contains(REFUSED + " (claim_interact)."));
            assertTrue(out.contains("Using minecraft:lever at 5, 64, 5 was canceled"));
            assertTrue(stone(h));
            // The refused place leaves block 3,64,3 empty.
            assertTrue(h.server.m_129783_().m_8055_(new BlockPos(3, 64, 3)).m_60713_(Blocks.AIR));
            // Block 200 is chunk 12, outside any claim, so bob's break goes through there.
            assertTrue(h.run("tp bob 200 64 200", "setblock 200 64 200 stone", "break bob 200 64 200").contains("bob broke minecraft:stone"));
        }
    }

    @Test
    void aMemberCanBuild() throws Exception {
        try (Host h = redAndBob(Host.RICH)) {
            // Once bob accepts the invite he is a member, and the same break and lever use
            // succeed.
            h.run("alice> /nation invite bob", "bob> /nation accept");
            assertTrue(h.run("break bob 4 64 4", "use bob 5 64 5").contains("bob used minecraft:lever"));
            assertFalse(stone(h));
        }
    }

    @Test
    void anOpBypassesProtection() throws Exception {
        try (Host h = redAndBob(Host.RICH)) {
            // op bob lets the break through with no nation membership at all.
            h.run("op bob", "break bob 4 64 4");
            assertFalse(stone(h));
        }
    }

    @Test
    void anEnemyAtWarCanBreak() throws Exception {
        try (Host h = redAndBob(Host.RICH)) {
            // bob plays three hours, founds Blue and steps back into Red's land.
            h.run(Host.PLAY_3H, "bob> /nation create Blue", "tp bob 8 64 8");
            // The war is declared by Blue against Red and reads ACTIVE only after the ticks run;
            // the break is tried after that check.
            WarRecord w = WarService.declareWar(h.server, BOB, ALICE, 0);
            h.run("tick 20");
            assertEquals(WarStatus.ACTIVE, w.status);
            assertFalse(h.run("break bob 4 64 4").contains(REFUSED));
            assertFalse(stone(h));
        }
    }

    @Test
    void withBlockBreakOffAnOutsiderCanBreak() throws Exception {
        // Turning blockBreak off lifts only the break check, and placing is still refused.
        try (Host h = redAndBob(Host.RICH + "[protections]\nblockBreak = false\n")) {
            h.run("break bob 4 64 4");
            assertFalse(stone(h));
            assertTrue(h.run("place bob 3 64 3 stone").contains(REFUSED));
        }
    }

    @Test
    void aChestAnOutsiderMayOnlyViewOpensReadOnly() throws Exception {
        try (Host h = redAndBob(Host.RICH)) {
            h.run("client alice");
            // The claims category is switched on for the outsider role before the chest-view key
            // is set.
            PacketsTest.send(h, new C2SNationRoleActionPacket(Action.ROLE_CATEGORY, "outsider", "claims", "on", 0));
            assertTrue(PacketsTest.send(h, new C2SNationRoleActionPacket(Action.ROLE_PERM, "outsider", VIEW_CHEST, "allow", 0))
                    .contains("[alice] Role outsider: permission " + VIEW_CHEST + " set to ALLOW."));
            // With only viewing allowed, opening the chest works but editing is blocked.
            assertTrue(h.run("use bob 6 64 6").contains("[bob] View-only container: editing is blocked."));
            // The take first reports 16 stone leaving slot 0. The next tick refuses it and the
            // slot still holds 16, so the take was undone.
            assertTrue(h.run("take bob 0").contains("bob took 16 minecraft:stone from slot 0"));
            assertTrue(h.run("tick 1").contains("[bob] Nope. You can view, but you can't edit that container here."));
            Container chest = (Container) h.server.m_129783_().m_7702_(new BlockPos(6, 64, 6));
            assertEquals(16, chest.m_8020_(0).m_41613_());

            // Setting the key back to default removes the view allowance, so opening is refused
            // under claim_container.
            PacketsTest.send(h, new C2SNationRoleActionPacket(Action.ROLE_PERM, "outsider", VIEW_CHEST, "default", 0));
            assertTrue(h.run("use bob 6 64 6").contains(REFUSED + " (claim_container)."));
        }
    }

    @Test
    void anOutsiderCantAttackAMobInTheClaim() throws Exception {
        try (Host h = redAndBob(Host.RICH)) {
            // An attack on the pig at 7,64,7 in the claim is refused for bob, while alice's attack
            // deals damage.
            String out = h.run("hit bob 7 64 7");
            assertTrue(out.contains(REFUSED + " (claim_entity)."));
            assertTrue(out.contains("Attacking the Pig at 7, 64, 7 was canceled"));
            assertTrue(h.run("hit alice 7 64 7").contains("alice hit the Pig (health 19.0)"));
        }
    }

    @Test
    void blocksOnAClaimedShipFollowTheShipsGroups() throws Exception {
        try (Host h = redAndBob(Host.RICH)) {
            // Ship 9 spans chunks 5..7, blocks 80 to 127, so 100,100 and 110,110 lie on it and
            // outside Red's chunk 0,0; the ship's crew rules decide there.
            h.run("client alice", "tp alice 100 65 100", "ship 9 5 5 7 7", "place alice 100 65 100 fenlazo:nation_ship_control",
                    "tp bob 110 65 110", "setblock 110 65 110 stone");
            assertTrue(h.run("break bob 110 65 110").contains("[bob] Nope. This ship's crew rules don't allow that (claim_break)."));
            // click EVERYONE acts on alice's open ship screen, and after it bob's break goes
            // through.
            h.run("click EVERYONE");
            assertTrue(h.run("break bob 110 65 110").contains("bob broke minecraft:stone"));
        }
    }

    @Test
    void explosionsSpareClaimedBlocks() throws Exception {
        try (Host h = redAndBob(Host.RICH)) {
            // Block 17 is in chunk 1, outside the claim. The blast at 16,64,4 destroys that stone
            // and nothing else, while the stone at 4,64,4 in chunk 0 stands.
            h.run("setblock 17 64 4 stone");
            String out = h.run("explode 16 64 4 bob");
            assertTrue(out.contains("The explosion destroyed 1 blocks: [minecraft:stone at 17, 64, 4]"));
            assertTrue(stone(h));
        }
    }
}
