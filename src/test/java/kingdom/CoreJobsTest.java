/*
 * Checks the core kingdom jobs end to end on a running server: a bell with villagers founds a
 * kingdom, a king and a general appear as members join, soldiers are recruited, a new king is
 * crowned when one dies, and walls, keep and roads are built. Each test founds a kingdom through
 * ServerTest, types console lines, and reads the result from the Kingdom object or from the
 * printed text. The remaining tests cover the list, find, build, economy and tax commands, the
 * economy clock, and data kept across a server restart.
 */
package kingdom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import standin.StandIn;

class CoreJobsTest extends ServerTest {

    /**
     * Adds 1000 each of treasury, stone and wood with the "name|resource|amount" command, so a
     * later build does not fail for lack of funds.
     */
    private void fund(Kingdom kingdom) {
        for (String resource : new String[] {"treasury", "stone", "wood"}) {
            run("/kingdomeconomyadd " + kingdom.getName() + "|" + resource + "|1000");
        }
    }

    /**
     * A villager far from any bell founds nothing; three villagers beside the bell found exactly
     * one kingdom.
     */
    @Test
    void villagersNearABellFoundAKingdomAndJoinIt() {
        run("/summon villager 300 64 300");
        assertTrue(KingdomManager.getKingdoms(host.server()).isEmpty(), "no village, no kingdom");

        Kingdom kingdom = foundKingdom(0, 0, 3);

        assertNotNull(kingdom);
        assertEquals(3, kingdom.getPopulation());
        assertEquals(1, KingdomManager.getKingdoms(host.server()).size());
    }

    /**
     * Traced: 4 members, no king; one more makes 5, which brings a king; two more make 7, still no
     * general; one more makes 8, which brings a general.
     */
    @Test
    void aKingAtFiveMembersAndAGeneralAtEight() {
        Kingdom kingdom = foundKingdom(0, 0, 4);
        assertFalse(kingdom.hasKing());

        summonVillagers(20, 0, 1);
        assertTrue(kingdom.hasKing());
        summonVillagers(20, 10, 2);
        assertFalse(kingdom.hasGeneral());
        summonVillagers(20, 20, 1);

        assertTrue(kingdom.hasGeneral());
        assertTrue(run("kingdom find general " + kingdom.getName()).contains(kingdom.getGeneralName()));
    }

    /**
     * Nine members and then one more makes ten; from eight members the kingdom already has a
     * general, so soldiers are recruited.
     */
    @Test
    void soldiersAreRecruitedAtTenWithAGeneral() {
        Kingdom kingdom = foundKingdom(0, 0, 9);
        assertEquals(0, kingdom.getSoldierCount());

        summonVillagers(20, 0, 1);

        assertTrue(kingdom.getSoldierCount() > 0);
    }

    /**
     * Population drops from 6 to 5, and the throne passes to a different villager.
     */
    @Test
    void aKingsDeathClearsHisRoleAndCrownsASuccessor() {
        Kingdom kingdom = foundKingdom(0, 0, 6);
        UUID king = kingdom.getKingId();

        run("/kill " + king);

        assertEquals(5, kingdom.getPopulation());
        assertFalse(kingdom.hasVillager(king));
        assertTrue(kingdom.hasKing());
        assertFalse(king.equals(kingdom.getKingId()));
    }

    /**
     * The last space-separated word the summon prints is read as the new villager's UUID; at ten
     * members that villager becomes a soldier, then is crowned and leaves the army.
     */
    @Test
    void aSoldierCrownedKingLeavesTheArmy() {
        Kingdom kingdom = foundKingdom(0, 0, 8);
        String summoned = run("/summon villager 20 64 0 librarian 5").trim();
        UUID librarian = UUID.fromString(summoned.substring(summoned.lastIndexOf(' ') + 1));
        summonVillagers(20, 10, 1);
        assertTrue(kingdom.isSoldier(librarian));

        run("/kill " + kingdom.getKingId());

        assertEquals(librarian, kingdom.getKingId());
        assertFalse(kingdom.isSoldier(librarian));
    }

    /**
     * Funded, the kingdom grows from 14 to 15 members. The keep check accepts either stone bricks
     * at the keep's position or a "B" on the map near it.
     */
    @Test
    void wallsKeepAndRoadsAreBuiltAsThePopulationGrows() {
        Kingdom kingdom = foundKingdom(0, 0, 14);
        fund(kingdom);

        summonVillagers(20, 0, 1);

        assertTrue(kingdom.hasWallsBuilt() && kingdom.hasKeepBuilt() && kingdom.hasRoadsBuilt());
        BlockPos keep = kingdom.getKeepPosition();
        assertTrue(host.server().overworld().getBlockState(keep).is(Blocks.STONE_BRICKS)
                || run(":map " + keep.getX() + " " + keep.getZ() + " 3").contains("B"));
    }

    /**
     * The same command fails while unpaid, builds once funded, then refuses a second wall. It
     * rejects an unknown name, and after operator rights are taken away it is no longer available.
     */
    @Test
    void buildWallsSaysSoOnlyWhenItBuilt() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        assertTrue(run("/kingdom build walls " + kingdom.getName()).contains("cannot pay"));
        assertFalse(kingdom.hasWallsBuilt());

        fund(kingdom);
        assertTrue(run("/kingdom build walls " + kingdom.getName()).contains("Built defensive walls"));
        assertTrue(kingdom.hasWallsBuilt());
        assertTrue(run("/kingdom build walls " + kingdom.getName()).contains("already has walls"));

        assertTrue(run("/kingdom build walls Nowhere").contains("kingdom not found"));
        run("/deop Dev");
        assertTrue(run("/kingdom build walls " + kingdom.getName()).contains("Unknown or incomplete command"));
    }

    /**
     * Finding the ruler by the upper-cased name still works, so the name lookup ignores case.
     */
    @Test
    void listAndFindCommands() {
        assertTrue(run("kingdom list").contains("No kingdoms exist yet."));
        Kingdom kingdom = foundKingdom(0, 0, 5);

        assertTrue(run("kingdom list").contains(kingdom.getName() + " | Population: 5 | Ruler: King " + kingdom.getKingName()));
        assertTrue(run("/kingdoms").contains(kingdom.getName() + " | Population: 5"));
        assertTrue(run("kingdom find ruler " + kingdom.getName().toUpperCase()).contains(kingdom.getKingName()));
        assertTrue(run("kingdom find general " + kingdom.getName()).contains("does not have a general."));
        assertTrue(run("kingdom find ruler Nowhere").contains("kingdom not found: Nowhere"));
    }

    /**
     * Worked example: at tick count 37, ticking 1162 reaches 1199, one short of the next multiple
     * of 1200, so nothing changes. One more tick reaches 1200, and the handler runs. Adding 40
     * stone gives 100 in the tests below, so a new kingdom holds 60 stone, and 61 is one unit
     * produced.
     */
    @Test
    void theEconomyUpdatesEvery1200Ticks() {
        Kingdom kingdom = foundKingdom(0, 0, 5);
        String before = run("/kingdomeconomy " + kingdom.getName());

        host.tick(1199 - host.server().getTickCount() % 1200);
        run("");
        assertEquals(before, run("/kingdomeconomy " + kingdom.getName()));
        host.tick(1);

        String after = run("/kingdomeconomy " + kingdom.getName());
        assertFalse(before.equals(after));
        // Stone is produced by the economy update alone.
        assertTrue(after.contains("Stone: 61"), after);
    }

    /**
     * Adding 40 stone gives 100, and once operator rights are taken away the add command is no
     * longer available.
     */
    @Test
    void economyCommandsShowAndAddResources() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        run("/kingdomeconomyadd " + kingdom.getName() + "|stone|40");

        assertTrue(run("/kingdomeconomy " + kingdom.getName()).contains("Stone: 100"));
        assertTrue(run("/kingdomeconomy Nowhere").contains("kingdom not found."));
        run("/deop Dev");
        assertTrue(run("/kingdomeconomyadd " + kingdom.getName() + "|stone|40").contains("Unknown or incomplete command"));
    }

    /**
     * A line without a slash is refused for want of a player, while a slash line runs as the
     * player. That player joins with reputation 80 and claims the throne, and the tax argument is
     * capped at 25.
     */
    @Test
    void onlyAPlayerRulerSetsTheTaxRate() {
        Kingdom kingdom = foundKingdom(0, 0, 5);
        assertTrue(run("kingdomtax 20").contains("A player is required"));
        assertTrue(run("/kingdomtax 20").contains("Only a player ruler can change taxes."));

        run("/setkingdomrep " + kingdom.getName() + " | 80");
        run("/joinkingdom " + kingdom.getName());
        run("/claimthrone " + kingdom.getName());

        assertTrue(run("/kingdomtax 30").contains("Integer must not be more than 25"));
        assertTrue(run("/kingdomtax 20").contains("kingdom tax rate changed to 20%"));
        assertTrue(run("/kingdomeconomy " + kingdom.getName()).contains("Tax Rate: 20%"));
    }

    /**
     * The server stops and starts again on the same folder; the list line, the stone and the
     * player's kingdom membership must all come back.
     */
    @Test
    void kingdomEconomyAndPlayerDataSurviveARestart() {
        Kingdom kingdom = foundKingdom(0, 0, 5);
        run("/kingdomeconomyadd " + kingdom.getName() + "|stone|40");
        run("/setkingdomrep " + kingdom.getName() + " | 30");
        run("/joinkingdom " + kingdom.getName());
        String list = run("kingdom list");

        run("/stop");
        host = StandIn.start(folder);

        assertTrue(run("kingdom list").contains(list));
        assertTrue(run("/kingdomeconomy " + kingdom.getName()).contains("Stone: 100"));
        assertTrue(run("/mykingdom").contains("===== " + kingdom.getName() + " ====="));
    }
}
