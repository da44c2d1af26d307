/*
 * Exercises how kingdom buildings are placed and paid for, both through the build and free-build
 * console commands and through the periodic economy update. The test reaches that update by
 * ticking to the next multiple of 1200 server ticks. Each case compares treasury and resource
 * counts before and after, then checks the kingdom's building set, the block states at the
 * recorded positions and the printed command text. Placement is checked by treating every site as
 * a rectangle of half extents around its position.
 */
package kingdom.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.civilization.KingdomCivilizationManager;
import kingdom.civilization.KingdomRandomEvent;
import kingdom.economy.KingdomEconomy;
import kingdom.economy.KingdomEconomyManager;
import kingdom.economy.KingdomResource;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

class KingdomBuildingJobsTest extends ServerTest {

    /** Half width and half depth of each building, as its builder asks for them. */
    private static final Map<KingdomBuildingType, int[]> FOOTPRINTS = Map.of(
            KingdomBuildingType.FARM, new int[] {5, 5}, KingdomBuildingType.MARKET, new int[] {5, 5},
            KingdomBuildingType.WATCHTOWER, new int[] {3, 3}, KingdomBuildingType.BARRACKS, new int[] {6, 4},
            KingdomBuildingType.BLACKSMITH, new int[] {5, 4}, KingdomBuildingType.STABLE, new int[] {6, 5},
            KingdomBuildingType.CAPITAL_HALL, new int[] {8, 7});

    /**
     * Looked up on every call rather than held, so each assertion reads whatever economy the
     * manager returns at that moment.
     */
    private KingdomEconomy economy(Kingdom kingdom) {
        return KingdomEconomyManager.getEconomy(host.server(), kingdom);
    }

    @Test
    void buildPlacesTheBuildingChargesAndRegistersIt() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        int treasury = economy(kingdom).getTreasury();
        int wood = economy(kingdom).getResource(KingdomResource.WOOD);

        run("/kingdombuild " + kingdom.getName() + " | farm");

        BlockPos farm = kingdom.getBuildingPosition(KingdomBuildingType.FARM);
        // A paid farm takes 40 from the treasury and 25 wood.
        assertEquals(treasury - 40, economy(kingdom).getTreasury());
        assertEquals(wood - 25, economy(kingdom).getResource(KingdomResource.WOOD));
        // Each of the three row patterns must appear somewhere in the map printed around the farm;
        // on failure, the message shows the whole map.
        String map = run(":map " + farm.getX() + " " + farm.getZ() + " 5");
        assertTrue(map.contains("|||||||||||") && map.contains("|~~~~~~~~~|") && map.contains("|wwww~wwww|"), map);
        String listed = run("/kingdombuildings " + kingdom.getName().toLowerCase());
        assertTrue(listed.contains("===== " + kingdom.getName() + " Buildings ====="));
        assertTrue(listed.contains("Farm: Built") && listed.contains("Capital Hall: Not Built"));
    }

    @Test
    void buildFreePlacesEveryTypeClearOfTheKeepAndEachOtherWithoutCharging() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        ServerLevel level = host.server().overworld();
        for (String resource : new String[] {"treasury", "stone", "wood"}) {
            run("/kingdomeconomyadd " + kingdom.getName() + "|" + resource + "|1000");
        }
        // The keep is built first so that the overlap check below has it as a site that every
        // building must stay clear of.
        KingdomBuildManager.buildKeep(level, kingdom);
        kingdom.setKingdomLevel(KingdomLevel.CAPITAL);
        int treasury = economy(kingdom).getTreasury();

        for (KingdomBuildingType type : KingdomBuildingType.values()) {
            run("/kingdombuildfree " + kingdom.getName() + " | " + type.getDisplayName());
        }

        // Seven, one per FOOTPRINTS entry, so each type in the loop was placed exactly once.
        assertEquals(7, kingdom.getBuildingCount());
        assertEquals(treasury, economy(kingdom).getTreasury());
        assertTrue(level.getBlockState(kingdom.getBuildingPosition(KingdomBuildingType.CAPITAL_HALL)).is(Blocks.EMERALD_BLOCK));
        assertTrue(level.getBlockState(kingdom.getBuildingPosition(KingdomBuildingType.MARKET)).is(Blocks.BELL));
        List<int[]> sites = new ArrayList<>();
        BlockPos keep = kingdom.getKeepPosition();
        // The keep counts as a square site with half extent 6 on both axes.
        sites.add(new int[] {keep.getX(), keep.getZ(), 6, 6});
        for (KingdomBuildingType type : KingdomBuildingType.values()) {
            BlockPos pos = kingdom.getBuildingPosition(type);
            sites.add(new int[] {pos.getX(), pos.getZ(), FOOTPRINTS.get(type)[0], FOOTPRINTS.get(type)[1]});
        }
        for (int i = 0; i < sites.size(); i++) {
            for (int j = i + 1; j < sites.size(); j++) {
                int[] a = sites.get(i);
                int[] b = sites.get(j);
                // Two sites are apart when their centres differ by more than the sum of their half
                // extents on either axis. For example, a farm (5) and a watchtower (3) need x or z
                // centres more than 8 apart; exactly 8 fails, since their edge blocks would share
                // a column.
                assertTrue(Math.abs(a[0] - b[0]) > a[2] + b[2] || Math.abs(a[1] - b[1]) > a[3] + b[3], i + " overlaps " + j);
            }
        }
    }

    @Test
    void theEconomyUpdateBuildsTheNextAffordableBuilding() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        kingdom.setKingdomLevel(KingdomLevel.SETTLEMENT);
        // Farm and market lack wood; the watchtower, next in order, has its stone.
        economy(kingdom).spendResource(KingdomResource.WOOD, 60);
        run("/kingdomeconomyadd " + kingdom.getName() + "|stone|100");
        run("/kingdomeconomyadd " + kingdom.getName() + "|treasury|100");
        // A running event keeps a random one, such as a bandit attack, from taking the treasury.
        KingdomCivilizationManager.get(host.server(), kingdom).setActiveEvent(KingdomRandomEvent.MIGRATION, 3600);

        // Ticks to the next multiple of 1200. At tick 1750, 1750 % 1200 is 550, so 650 ticks reach
        // 2400; at an exact multiple, a full 1200 ticks pass.
        host.tick(1200 - host.server().getTickCount() % 1200);

        assertEquals(List.of(KingdomBuildingType.WATCHTOWER), List.copyOf(kingdom.getBuildings()));
        run("/kingdomeconomyadd " + kingdom.getName() + "|wood|500");
        // One further update, now with ample wood, adds the farm and nothing else.
        host.tick(1200);
        assertTrue(kingdom.hasBuilding(KingdomBuildingType.FARM));
        assertEquals(2, kingdom.getBuildingCount(), "one building per update");
    }

    @Test
    void nothingIsBuiltOrChargedWhenABuildCannotGoAhead() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        // Spending all but 39 leaves the treasury one short of the farm's 40.
        economy(kingdom).spendTreasury(economy(kingdom).getTreasury() - 39);

        // None of the four attempts may build or charge: too little money, an unknown type, an
        // unknown kingdom, and a free market build.
        run("/kingdombuild " + name + " | farm");
        run("/kingdombuild " + name + " | castle");
        run("/kingdombuild Nowhere | farm");
        run("/kingdombuildfree " + name + " | market");
        assertEquals(0, kingdom.getBuildingCount());
        assertEquals(39, economy(kingdom).getTreasury());
        assertTrue(run("/kingdombuildings Nowhere").contains("Kingdom not found."));
        assertTrue(run("/kingdomprogress Nowhere").contains("Kingdom not found."));

        // A kingdom on a lake has no ground to build on: no site, no building, no payment.
        run("/kingdomeconomyadd " + name + "|treasury|100");
        BlockPos center = kingdom.getCenter();
        // Puts water one block below the centre under a 121 by 121 square, reaching 60 blocks each
        // way.
        for (int x = -60; x <= 60; x++) {
            for (int z = -60; z <= 60; z++) {
                host.server().overworld().setBlock(center.offset(x, -1, z), Blocks.WATER.defaultBlockState(), 3);
            }
        }
        run("/kingdombuild " + name + " | farm");
        assertFalse(kingdom.hasBuilding(KingdomBuildingType.FARM));
        // 139 is the 39 left earlier plus the 100 just added, so the failed farm cost nothing.
        assertEquals(139, economy(kingdom).getTreasury());

        run("/deop Dev");
        // Once operator status is removed, the free-build command is refused while parsing, with
        // the unknown-command message, instead of running.
        assertTrue(run("/kingdombuildfree " + name + " | farm").contains("Unknown or incomplete command"));
    }
}
