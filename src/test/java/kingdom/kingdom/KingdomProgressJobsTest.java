/*
 * Checks /kingdomprogress, which shows a kingdom's level, the next level's requirements as current
 * versus required values, and whether the kingdom is ready to advance. It also checks that the
 * periodic economy update promotes a kingdom only when every requirement is met. Levels are set
 * directly on the kingdom to reach later steps without having to meet their requirements.
 */
package kingdom.kingdom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;

class KingdomProgressJobsTest extends ServerTest {

    /**
     * Ticks up to the next multiple of 1200 server ticks. At tick count 250 it runs 950 ticks; at
     * an exact multiple it runs a full 1200 ticks rather than 0.
     */
    private void tickToTheNextEconomyUpdate() {
        host.tick(1200 - host.server().getTickCount() % 1200);
    }

    @Test
    void progressShowsTheNextLevelAndAKingdomThatMeetsItAdvances() {
        Kingdom kingdom = foundKingdom(0, 0, 10);
        // Adding 500 meets the treasury requirement, and the 10 citizens meet the population
        // requirement of 10.
        run("/kingdomeconomyadd " + kingdom.getName() + "|treasury|500");

        // The kingdom is still found when its name is given in upper case.
        String shown = run("/kingdomprogress " + kingdom.getName().toUpperCase());
        assertTrue(shown.contains("===== " + kingdom.getName() + " ====="));
        assertTrue(shown.contains("Level: Village") && shown.contains("Next Level: Settlement"));
        assertTrue(shown.contains("Population: 10 / 10") && shown.contains("Prosperity: 50 / 30"));
        // Requirements that a level does not have are not listed: Walls first appear on the step
        // from Settlement.
        assertTrue(shown.contains("READY TO ADVANCE") && !shown.contains("Walls"), shown);

        tickToTheNextEconomyUpdate();

        assertEquals(KingdomLevel.SETTLEMENT, kingdom.getKingdomLevel());
        shown = run("/kingdomprogress " + kingdom.getName());
        assertTrue(shown.contains("Level: Settlement") && shown.contains("Next Level: Town"));
        assertTrue(shown.contains("Walls: Required") && shown.contains("NOT READY"), shown);
    }

    @Test
    void aRequirementNotMetHoldsTheKingdomAtItsLevel() {
        Kingdom kingdom = foundKingdom(0, 0, 9);

        String shown = run("/kingdomprogress " + kingdom.getName());
        // One citizen short, a population of 9 against 10 is enough to hold the kingdom back even
        // though the treasury meets 100.
        assertTrue(shown.contains("Population: 9 / 10") && shown.contains("Treasury: 100 / 100"));
        assertTrue(shown.contains("NOT READY"), shown);
        tickToTheNextEconomyUpdate();
        assertEquals(KingdomLevel.VILLAGE, kingdom.getKingdomLevel());

        // The last step lists all seven requirements of the issue.
        kingdom.setKingdomLevel(KingdomLevel.CITY);
        shown = run("/kingdomprogress " + kingdom.getName());
        for (String line : new String[] {"Population: 9 / 50", "Treasury: ", "Prosperity: ", "Soldiers: 0 / 6",
                "Walls: Required", "Keep: Required", "Roads: Required", "NOT READY"}) {
            assertTrue(shown.contains(line), line);
        }
        tickToTheNextEconomyUpdate();
        assertEquals(KingdomLevel.CITY, kingdom.getKingdomLevel());

        kingdom.setKingdomLevel(KingdomLevel.CAPITAL);
        shown = run("/kingdomprogress " + kingdom.getName());
        // CAPITAL has no next level, so the screen says so and lists no requirements.
        assertTrue(shown.contains("This kingdom has reached CAPITAL.") && !shown.contains("Next Level"));
    }
}
