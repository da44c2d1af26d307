/*
 * Tests the /kingdomroads commands with road placement left at its default, which lays no blocks.
 * It covers planning routes for one kingdom or for all, reading status, the pause, resume, cancel
 * and clear actions on a route, and the scheduling done by the server tick. Routes are read back
 * through Kingdom.getRoadRoutes to compare with the command replies.
 */
package kingdom.road;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import net.minecraft.world.level.block.Blocks;

/**
 * Road routes with the default config (no road placement).
 */
class KingdomRoadCommandsTest extends ServerTest {

    @Test
    void planAddsTheMainRoadAndStatusListsIt() {
        String name = foundKingdom(0, 0, 3).getName();
        assertTrue(run("/kingdomroads status " + name).contains("No road routes are saved."));

        // One kingdom plans exactly one route, and a second plan adds none, so planning does not
        // duplicate an existing route.
        assertTrue(run("/kingdomroads plan " + name).contains("1 road route(s) planned."));

        String status = run("/kingdomroads status " + name);
        assertTrue(status.contains("Routes: 1 | Open: 1 | Planning cycles: 1"), status);
        // A new route starts in the Building state with 0 of its 23 path segments laid.
        assertTrue(status.contains(" | Building | 0% | 0/23 segments | to "), status);
        assertTrue(run("/kingdomroads plan " + name).contains("0 road route(s) planned."));
    }

    @Test
    void planAllPlansEveryKingdom() {
        foundKingdom(0, 0, 3);
        foundKingdom(400, 0, 3);

        assertTrue(run("/kingdomroads planall").contains("2 road route(s) planned across all kingdoms."));
    }

    @Test
    void buildLaysNothingWhilePlacementIsOff() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        run("/kingdomroads plan " + kingdom.getName());

        assertTrue(run("/kingdomroads build " + kingdom.getName()).contains("0 road segment(s) processed."));
        KingdomRoadRoute route = kingdom.getRoadRoutes().get(0);
        assertEquals(0, route.getBuiltSegmentCount());
        assertTrue(host.server().overworld().getBlockState(route.getPath().get(0)).is(Blocks.GRASS_BLOCK));
    }

    @Test
    void actionsMoveRoutesThroughTheirStates() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        String none = "No matching road route was available.";
        assertTrue(run("/kingdomroads cancel " + name).contains(none));
        run("/kingdomroads plan " + name);
        // Replies name a route by the first 8 characters of its UUID, so the test builds the same
        // prefix.
        String id = kingdom.getRoadRoutes().get(0).getId().toString().substring(0, 8);

        // A route that is already building cannot be resumed, and a paused one cannot be paused
        // again; both get the shared no-match reply.
        assertTrue(run("/kingdomroads resume " + name).contains(none));
        assertTrue(run("/kingdomroads pause " + name).contains("Paused road route " + id + "."));
        assertTrue(run("/kingdomroads pause " + name).contains(none));
        assertTrue(run("/kingdomroads resume " + name).contains("Resumed road route " + id + "."));
        assertTrue(run("/kingdomroads resetblocked " + name).contains("0 blocked road route(s) returned to the queue."));
        assertTrue(run("/kingdomroads cancel " + name).contains("Cancelled road route " + id + "."));
        assertTrue(run("/kingdomroads status " + name).contains(id + " | Cancelled"));

        // A cancelled route counts as finished, so clearfinished removes it and leaves the kingdom
        // with no routes.
        assertTrue(run("/kingdomroads clearfinished " + name).contains("1 finished road route(s) removed."));
        assertTrue(run("/kingdomroads status " + name).contains("No road routes are saved."));
        assertTrue(run("/kingdomroads status Nowhere").contains("Kingdom not found."));
    }

    @Test
    void theRoadTickPlansAndSchedulesWorkWhenDue() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        host.tick(1);

        assertEquals(1, kingdom.getRoadRoutes().size());
        // The first tick plans the route and sets the next road work to tick 21. Twenty more ticks
        // move it to 41, a 20-tick step.
        assertEquals(21, kingdom.getNextRoadWorkGameTime());
        host.tick(20);
        assertEquals(41, kingdom.getNextRoadWorkGameTime());
    }
}
