/*
 * Exercises the /kingdomresources operator command on a running test server: listing resource
 * types, showing one kingdom's stockpile, running production cycles by hand, by cycleall and as
 * ticks pass, and editing amounts. Each test founds fresh kingdoms through the ServerTest helpers.
 * Results are read from the command's text replies and from the Kingdom object, so the two views
 * are checked against each other.
 */
package kingdom.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;

class KingdomResourceJobsTest extends ServerTest {

    /**
     * Runs before the server starts, so the server comes up with a 200-tick resource cycle
     * interval, which aCycleRunsWhenDueAsTicksPass depends on.
     */
    @Override
    protected void beforeStart(Path folder) throws Exception {
        writeConfig(folder, "kingdom-resources.toml",
                "[resources_and_stockpiles]\nresourceCycleIntervalTicks = 200\n");
    }

    /**
     * Puts the kingdom name after the subcommand and its arguments, because every per-kingdom
     * subcommand here takes the name as its last word.
     */
    private String resources(String line, Kingdom kingdom) {
        return run("/kingdomresources " + line + " " + kingdom.getName());
    }

    @Test
    void typesListsEveryResource() {
        String shown = run("/kingdomresources types");

        assertTrue(shown.contains("===== Kingdom Resources ====="));
        assertTrue(shown.contains("food - Food") && shown.contains("luxuries - Luxuries"));
    }

    @Test
    void statusShowsStockpileCapacityAndShortages() {
        Kingdom kingdom = foundKingdom(0, 0, 5);

        String shown = resources("status", kingdom);

        assertTrue(shown.contains("===== " + kingdom.getName() + " Resources ====="));
        // A newly founded kingdom holds 96 food of 600 capacity and 16 iron of 300, so each
        // resource type has its own storage limit.
        assertTrue(shown.contains("Food: 96/600 | Last cycle: 0") && shown.contains("Iron: 16/300"), shown);
        assertTrue(shown.contains("Supply score: 100/100 | Military readiness modifier: +20"));
        assertTrue(shown.contains("Shortages: food=false, construction=false, military=false"));
        assertTrue(shown.contains("Cycles: 0 | Next cycle: 0"));
    }

    @Test
    void aCycleProducesConsumesAndStopsAtStorageCapacity() {
        Kingdom kingdom = foundKingdom(0, 0, 5);

        assertTrue(resources("cycle", kingdom).contains(
                "Resource cycle completed for " + kingdom.getName() + " with supply score 100."));

        // Food: 4 produced, 5 eaten; wood: 3 produced.
        String shown = resources("status", kingdom);
        assertTrue(shown.contains("Food: 95/600 | Last cycle: -1") && shown.contains("Wood: 67/600 | Last cycle: +3"), shown);
        assertTrue(shown.contains("Cycles: 1"));

        // 900 is above wood's 600 capacity, and the amount read back after the cycle is exactly
        // 600, so stock never ends a cycle above its cap.
        resources("set wood 900", kingdom);
        resources("cycle", kingdom);
        assertEquals(600, kingdom.getResourceAmount(KingdomResourceType.WOOD));
    }

    @Test
    void cycleAllRunsEveryKingdom() {
        assertTrue(run("/kingdomresources cycleall").contains("Ran resource cycles for 0 kingdom(s)."));
        Kingdom first = foundKingdom(0, 0, 3);
        Kingdom second = foundRival(first, 400, 0, 3);

        assertTrue(run("/kingdomresources cycleall").contains("Ran resource cycles for 2 kingdom(s)."));
        assertEquals(1, first.getResourceCycleCount());
        assertEquals(1, second.getResourceCycleCount());
    }

    @Test
    void addRemoveAndSetTakeNamesAndAliases() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        // The alias "timber", the upper-case "FOOD" and the alias "luxury" are all accepted, and
        // removing 1000 from 96 food stops at 0 instead of going negative.
        assertTrue(resources("add timber 100", kingdom).contains("Wood changed from 64 to 164 for " + kingdom.getName() + "."));
        assertTrue(resources("remove FOOD 1000", kingdom).contains("Food changed from 96 to 0"));
        assertTrue(resources("set luxury 50", kingdom).contains("Luxuries changed from 4 to 50"));
        assertEquals(50, kingdom.getResourceAmount(KingdomResourceType.LUXURIES));
    }

    @Test
    void resetRestocksAndRescheduleMakesTheCycleDue() {
        Kingdom kingdom = foundKingdom(0, 0, 5);
        // Emptying food and cycling once leaves a shortage and a cycle count of 1, so the reset
        // below can be seen to restore stock and flags while keeping the count.
        resources("remove food 1000", kingdom);
        resources("cycle", kingdom);

        assertTrue(resources("reset", kingdom).contains("Reset the strategic stockpile for " + kingdom.getName() + "."));
        String shown = resources("status", kingdom);
        assertTrue(shown.contains("Food: 96/600 | Last cycle: 0") && shown.contains("food=false"), shown);
        assertTrue(shown.contains("Cycles: 1 | Next cycle: " + kingdom.getNextResourceCycleGameTime()));

        run("/tick step 1");
        assertEquals(1, kingdom.getResourceCycleCount());
        // Rescheduling sets the next cycle time to 0, so a single following tick is enough to run
        // the second cycle.
        assertTrue(resources("reschedule", kingdom).contains("The next resource cycle is now due for " + kingdom.getName() + "."));
        assertEquals(0, kingdom.getNextResourceCycleGameTime());
        run("/tick step 1");
        assertEquals(2, kingdom.getResourceCycleCount());
    }

    @Test
    void aCycleRunsWhenDueAsTicksPass() {
        Kingdom kingdom = foundKingdom(0, 0, 5);

        run("/tick step 1");
        assertEquals(1, kingdom.getResourceCycleCount());
        long next = kingdom.getNextResourceCycleGameTime();
        long now = host.server().overworld().getGameTime();
        // The next cycle falls between 200 and 219 ticks ahead, so the interval comes from the
        // config file with up to 19 extra ticks of spread.
        assertTrue(next > now + 200 - 1 && next < now + 200 + 20, "interval from its config file");

        // Stepping to one tick short of the due time leaves the count at 1. The following 21 ticks
        // pass the due time even at the widest spread, and the second cycle runs.
        run("/tick step " + (next - now - 1));
        assertEquals(1, kingdom.getResourceCycleCount());
        run("/tick step 21");
        assertEquals(2, kingdom.getResourceCycleCount());
        assertTrue(resources("status", kingdom).contains("Cycles: 2"));
    }

    @Test
    void eachShortageSetsItsFlag() {
        Kingdom kingdom = foundKingdom(0, 0, 10);
        // The military shortage is tested with soldiers present, a precondition asserted here
        // rather than assumed.
        assertTrue(kingdom.getSoldierCount() > 0);

        resources("remove food 1000", kingdom);
        resources("set weapons 0", kingdom);
        resources("cycle", kingdom);
        assertTrue(resources("status", kingdom).contains("Shortages: food=true, construction=false, military=true"));

        // Restocking to 500 food and 50 weapons and cycling again clears both flags, so the flags
        // are recomputed on each cycle rather than staying set.
        resources("set food 500", kingdom);
        resources("set weapons 50", kingdom);
        resources("cycle", kingdom);
        assertTrue(resources("status", kingdom).contains("Shortages: food=false, construction=false, military=false"));
    }

    @Test
    void unknownResourceOrKingdomAndNonOperatorsAreRefused() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        assertTrue(resources("add gold 5", kingdom).contains("Unknown resource: gold"));
        for (String line : new String[] {"status", "cycle", "reset", "reschedule", "set food 5"}) {
            // Each per-kingdom subcommand gives the same not-found reply for an unknown name, and
            // the food check after the loop shows none of them touched the real kingdom.
            assertTrue(run("/kingdomresources " + line + " Nowhere").contains("Kingdom not found: Nowhere"), line);
        }
        assertEquals(96, kingdom.getResourceAmount(KingdomResourceType.FOOD));

        // Once Dev loses operator status the status subcommand is no longer recognised at all.
        run("/deop Dev");
        assertTrue(resources("status", kingdom).contains("Unknown or incomplete command"));
    }
}
