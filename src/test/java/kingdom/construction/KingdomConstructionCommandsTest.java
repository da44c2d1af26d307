/*
 * Drives the construction commands on a running test server and checks both the command replies
 * and the Kingdom objects they change. The tests cover listing project types, planning and
 * queueing projects, and moving a project through pause, start, cancel, resume and complete. They
 * also check that planning repeats as ticks pass and that build work leaves the world alone while
 * block placement is off.
 */
package kingdom.construction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/**
 * Construction planning and the project queue, with the default config (no block placement).
 */
class KingdomConstructionCommandsTest extends ServerTest {

    @Test
    void typesListsEveryProjectType() {
        // Each type is listed as "id - Name | default priority N"; only two of the lines are
        // checked here.
        String types = run("/kingdomconstruction types");

        assertTrue(types.contains("keep - Keep | default priority 100"), types);
        assertTrue(types.contains("warehouse - Warehouse | default priority 70"), types);
    }

    @Test
    void planAddsTheKeepFirstAndStatusListsIt() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        // A newly founded kingdom starts with an empty project list.
        assertTrue(run("/kingdomconstruction status " + name).contains("No construction projects are saved."));

        // When a kingdom has no projects, planning picks the Keep first.
        assertTrue(run("/kingdomconstruction plan " + name).contains("Planned Keep for " + name + "."));

        // The upper-cased name still finds the kingdom, so the name lookup ignores case.
        String status = run("/kingdomconstruction status " + name.toUpperCase());
        assertTrue(status.contains("Open projects: 1 | Total saved: 1"), status);
        assertTrue(status.contains("Planning cycles: 1"), status);
        // The planned Keep starts Active at 0%, with the same priority 100 that the types list
        // shows as its default.
        assertTrue(status.contains("1. Keep | Active | 0% | priority 100 | id "), status);
        assertTrue(status.contains("target " + kingdom.getCenter().toShortString()), status);
    }

    @Test
    void planAllPlansEveryKingdom() {
        Kingdom first = foundKingdom(0, 0, 3);
        Kingdom second = foundRival(first, 400, 0, 3);

        // With two kingdoms founded, planall reports both, and each kingdom ends up with exactly
        // one project.
        assertTrue(run("/kingdomconstruction planall").contains("Added construction projects to 2 kingdom(s)."));
        assertEquals(1, first.getConstructionProjects().size());
        assertEquals(1, second.getConstructionProjects().size());
    }

    @Test
    void queueAddsAProjectOfTheNamedType() {
        String name = foundKingdom(0, 0, 3).getName();

        assertTrue(run("/kingdomconstruction queue keep " + name).contains("Queued Keep for " + name + "."));
        // The type argument is matched without regard to case. The Farm queued behind the Keep is
        // listed second and stays Queued.
        assertTrue(run("/kingdomconstruction queue FARM " + name).contains("Queued Farm for " + name + "."));
        assertTrue(run("/kingdomconstruction status " + name).contains("2. Farm | Queued"));

        // A second Keep is refused while one is already saved. The unknown type and the unknown
        // kingdom each get their own message.
        assertTrue(run("/kingdomconstruction queue keep " + name).contains("The project could not be queued."));
        assertTrue(run("/kingdomconstruction queue castle " + name).contains("Unknown construction type."));
        assertTrue(run("/kingdomconstruction queue farm Nowhere").contains("Kingdom not found."));
    }

    @Test
    void actionsMoveProjectsThroughTheirStates() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        String none = "No matching construction project was available for that action.";
        run("/kingdomconstruction queue keep " + name);
        run("/kingdomconstruction queue farm " + name);

        // Nothing is paused yet, so resume finds no project to act on.
        assertTrue(run("/kingdomconstruction resume " + name).contains(none));
        assertTrue(run("/kingdomconstruction pause " + name).contains("Paused project: Keep in " + name + "."));
        // With the Keep paused, startnext makes the queued Farm the project that the next cancel
        // acts on.
        assertTrue(run("/kingdomconstruction startnext " + name).contains("Started next project: Farm in " + name + "."));
        assertTrue(run("/kingdomconstruction cancel " + name).contains("Cancelled project: Farm in " + name + "."));
        assertTrue(run("/kingdomconstruction resume " + name).contains("Resumed project: Keep in " + name + "."));
        // Completing the resumed Keep also marks the kingdom's keep as built.
        assertTrue(run("/kingdomconstruction complete " + name).contains("Completed project: Keep in " + name + "."));
        assertTrue(kingdom.hasKeepBuilt());
        // No project is left open, so both complete and startnext report that nothing matched.
        assertTrue(run("/kingdomconstruction complete " + name).contains(none));
        assertTrue(run("/kingdomconstruction startnext " + name).contains(none));

        // The cancelled Farm and the completed Keep both count as finished, so clearing removes 2
        // and empties the list.
        assertTrue(run("/kingdomconstruction clearfinished " + name).contains("Removed 2 finished construction project(s)."));
        assertTrue(run("/kingdomconstruction status " + name).contains("No construction projects are saved."));
        assertTrue(run("/kingdomconstruction pause Nowhere").contains("Kingdom not found."));
    }

    @Test
    void planningRunsWhenDueAsTicksPass() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        // Planning has already run once one tick after founding, and it made the Keep the active
        // project.
        host.tick(1);
        assertEquals(1, kingdom.getConstructionPlanningCount());
        assertEquals(KingdomConstructionProjectType.KEEP, kingdom.getActiveConstructionProject().getType());

        // After 2400 ticks in all, the count is still 1. The next tick, 2401, runs the second
        // cycle, so cycles run 2400 ticks apart.
        host.tick(2399);
        assertEquals(1, kingdom.getConstructionPlanningCount());
        host.tick(1);
        assertEquals(2, kingdom.getConstructionPlanningCount());
    }

    @Test
    void buildWorkPlacesNothingWhilePlacementIsOff() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        run("/kingdomconstruction queue keep " + name);

        // The default config turns block placement off.
        assertTrue(run("/kingdombuild status " + name).contains("Block placement enabled: false"));
        assertTrue(run("/kingdombuild work " + name).contains("Processed 0 blueprint position(s)"));
        BlockPos center = kingdom.getCenter();
        // The block under the centre is still grass, so work has changed nothing in the world.
        assertTrue(host.server().overworld().getBlockState(center.offset(0, -1, 0)).is(Blocks.GRASS_BLOCK));
        // The project's placement cursor stays at 0 because no position was processed.
        assertEquals(0, kingdom.getActiveConstructionProject().getNextPlacementIndex());
    }
}
