/*
 * Tests road building with block placement turned on in the config written before start. Each
 * build call or due road tick lays the next segments of a planned route as dirt path until the
 * route completes. A protected surface block stops the route in the Blocked state until
 * resetblocked returns it to the queue.
 */
package kingdom.road;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/**
 * Road building with road placement turned on in kingdom-roads.toml.
 */
class KingdomRoadPlacementTest extends ServerTest {

    @Override
    protected void beforeStart(Path folder) throws Exception {
        writeConfig(folder, "kingdom-roads.toml",
                "[roads_and_connections]\nenableRoadBlockPlacement = true\n");
    }

    @Test
    void buildAndTheRoadTickLayTheRoute() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        ServerLevel level = host.server().overworld();
        run("/kingdomroads plan " + name);
        KingdomRoadRoute route = kingdom.getRoadRoutes().get(0);

        // One build call processes two segments: index 1 becomes dirt path while index 2 is still
        // grass.
        assertTrue(run("/kingdomroads build " + name).contains("2 road segment(s) processed."));
        assertTrue(level.getBlockState(route.getPath().get(1)).is(Blocks.DIRT_PATH));
        assertTrue(level.getBlockState(route.getPath().get(2)).is(Blocks.GRASS_BLOCK));

        // 300 ticks give the road tick enough time to lay the remaining segments and mark the
        // route completed.
        host.tick(300);

        assertEquals(KingdomRoadStatus.COMPLETED, route.getStatus());
        for (BlockPos segment : route.getPath()) {
            assertTrue(level.getBlockState(segment).is(Blocks.DIRT_PATH), segment.toShortString());
        }
        BlockPos end = route.getEnd();
        // Checks that the laid road shows on the text map drawn around the route's end with radius
        // 2.
        assertTrue(run(":map " + end.getX() + " " + end.getZ() + " 2").contains("="));
    }

    @Test
    void aProtectedSurfaceBlocksTheRouteUntilReset() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        run("/kingdomroads plan " + name);
        KingdomRoadRoute route = kingdom.getRoadRoutes().get(0);
        BlockPos third = route.getPath().get(2);
        run("/setblock " + third.getX() + " " + third.getY() + " " + third.getZ() + " cobblestone");

        run("/kingdomroads build " + name);
        assertTrue(run("/kingdomroads build " + name).contains("0 road segment(s) processed."));
        String status = run("/kingdomroads status " + name);
        // Two of 23 segments were laid before the cobblestone at index 2 stopped the route; 2/23
        // is about 8.7%, shown as 8%.
        assertTrue(status.contains(" | Blocked | 8% | 2/23 segments"), status);

        assertTrue(run("/kingdomroads resetblocked " + name).contains("1 blocked road route(s) returned to the queue."));
        assertEquals(KingdomRoadStatus.BUILDING, route.getStatus());
    }
}
