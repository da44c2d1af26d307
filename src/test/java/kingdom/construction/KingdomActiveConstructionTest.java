/*
 * Checks /kingdombuild with block placement enabled: its status, preview, builders, work,
 * resetblocked and skipblocked subcommands, plus the form that builds a named building. Queuing a
 * keep through /kingdomconstruction creates a structure project. Each work cycle then places
 * blueprint positions into the world from a base one block below the kingdom centre. A protected
 * block in the way stops the project until it is reset or that position is skipped. The config
 * allows 32 blocks per cycle, rising to at most 64.
 */
package kingdom.construction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import kingdom.world.KingdomBuildingType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/**
 * /kingdombuild with structure block placement turned on in kingdom-active-construction.toml.
 */
class KingdomActiveConstructionTest extends ServerTest {

    @Override
    protected void beforeStart(Path folder) throws Exception {
        writeConfig(folder, "kingdom-active-construction.toml",
                "[active_construction]\nenableStructureBlockPlacement = true\nbaseBlocksPerCycle = 32\nmaxBlocksPerCycle = 64\n");
    }

    @Test
    void statusPreviewAndBuildersDescribeTheProject() {
        String name = foundKingdom(0, 0, 3).getName();
        assertTrue(run("/kingdombuild status " + name).contains("No active or blocked structure project."));
        assertTrue(run("/kingdombuild preview " + name).contains("No active or queued construction project."));

        run("/kingdomconstruction queue keep " + name);

        String status = run("/kingdombuild status " + name);
        assertTrue(status.contains("Block placement enabled: true"), status);
        assertTrue(status.contains("Project: Keep | Active"), status);
        // The keep blueprint has 457 positions, and none have been processed yet.
        assertTrue(status.contains("processed 0/457"), status);
        String preview = run("/kingdombuild preview " + name);
        assertTrue(preview.contains("Blueprint: Stone Keep [step3c_v1/keep]"), preview);
        assertTrue(preview.contains("Blocks: 457"), preview);
        assertTrue(run("/kingdombuild builders " + name).contains(name + " has 0 citizen(s) assigned to the BUILDER role."));
        assertTrue(run("/kingdombuild status Nowhere").contains("Kingdom not found."));
    }

    @Test
    void workCyclesPlaceTheBlueprintUntilTheKeepIsBuilt() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        BlockPos base = kingdom.getCenter().offset(0, -1, 0);
        ServerLevel level = host.server().overworld();
        run("/kingdomconstruction queue keep " + name);

        // One manual cycle processes the configured 32 positions, and the block at the base
        // becomes stone bricks.
        assertTrue(run("/kingdombuild work " + name).contains("Processed 32 blueprint position(s)"));
        assertTrue(level.getBlockState(base).is(Blocks.STONE_BRICKS));
        assertTrue(run("/kingdombuild status " + name).contains("Base: " + base.toShortString()));

        // 400 ticks of automatic cycles finish the remaining positions and mark the keep as built.
        host.tick(400);

        assertTrue(kingdom.hasKeepBuilt());
        assertEquals(base, kingdom.getKeepPosition());
        assertTrue(run("/kingdomconstruction status " + name).contains("1. Keep | Completed | 100%"));
        assertTrue(level.getBlockState(base.above(1)).is(Blocks.GLOWSTONE));
        assertTrue(level.getBlockState(base.above(6)).is(Blocks.STONE_BRICKS));
        assertTrue(run(":map " + base.getX() + " " + base.getZ() + " 6").contains("BBBBBBBBBBB"));
    }

    @Test
    void aProtectedBlockBlocksTheProjectUntilResetOrSkipped() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        BlockPos base = kingdom.getCenter().offset(0, -1, 0);
        // Cobblestone one block west of the base lies on a blueprint position and counts as
        // protected.
        run("/setblock " + (base.getX() - 1) + " " + base.getY() + " " + base.getZ() + " cobblestone");
        run("/kingdomconstruction queue keep " + name);
        // No cycle has reached the cobblestone yet, so there is nothing blocked to reset.
        assertTrue(run("/kingdombuild resetblocked " + name).contains("No blocked construction project was found."));

        // Three cycles reach the cobblestone position and block the project.
        for (int i = 0; i < 3; i++) {
            run("/kingdombuild work " + name);
        }
        String status = run("/kingdombuild status " + name);
        assertTrue(status.contains("Project: Keep | Blocked"), status);
        assertTrue(status.contains("Reason: Protected or unsuitable block at " + (base.getX() - 1)), status);

        // Reset makes the project active again but leaves the block in place, so there is nothing
        // to skip until a cycle blocks again.
        assertTrue(run("/kingdombuild resetblocked " + name).contains("Reset the blocked project."));
        assertTrue(run("/kingdombuild status " + name).contains("Project: Keep | Active"));
        assertTrue(run("/kingdombuild skipblocked " + name).contains("No blocked construction position was available to skip."));

        for (int i = 0; i < 3; i++) {
            run("/kingdombuild work " + name);
        }
        // Once the project is blocked again, skipping counts that position as skipped, and the
        // next cycle processes a full 32.
        assertTrue(run("/kingdombuild skipblocked " + name).contains("Skipped the protected blueprint position."));
        assertTrue(run("/kingdombuild status " + name).contains("Placed: 1 | Skipped: 1"));
        assertTrue(run("/kingdombuild work " + name).contains("Processed 32 blueprint position(s)"));
    }

    @Test
    void theBuildingFormOfKingdombuildStillWorksBesideTheseSubcommands() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        // Adds 1000 each of treasury, stone and wood so the farm can be paid for.
        for (String resource : new String[] {"treasury", "stone", "wood"}) {
            run("/kingdomeconomyadd " + kingdom.getName() + "|" + resource + "|1000");
        }

        // The "name | building" form still reaches the building path alongside the subcommands.
        run("/kingdombuild " + kingdom.getName() + " | farm");

        assertTrue(kingdom.hasBuilding(KingdomBuildingType.FARM));
        assertTrue(run("/kingdombuild builders " + kingdom.getName()).contains("assigned to the BUILDER role."));
    }
}
