/*
 * Tests the /kingdomreaction subcommands status, evaluate, evaluateall and history, and the tick
 * that evaluates reactions when they are due. A kingdom founded with 3 citizens evaluates to a
 * leadership crisis and one with 10 to a food shortage, so tests choose the reaction through
 * population. Evaluation records the reaction in history, counts the cycle and sets the next due
 * game time from the kingdom's reaction interval.
 */
package kingdom.reaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.ai.KingdomAiPriority;
import kingdom.kingdom.Kingdom;

/** The kingdom reaction jobs; AI and workforce ticks are off so only the reaction clock runs. */
class KingdomReactionJobsTest extends ServerTest {

    @Override
    protected void beforeStart(Path folder) throws Exception {
        writeConfig(folder, "kingdom-ai.toml",
                "[systems]\nenableAiDecisions = false\nenableCitizenRebalancing = false\n");
    }


    @Test
    void statusEvaluateAndHistory() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        assertShows("/kingdomreaction status " + name, "Current reaction: Stable", "Reaction cycles: 0",
                "Derived morale: 40/100");
        assertShows("/kingdomreaction history " + name, "No reaction history has been recorded.");

        assertShows("/kingdomreaction evaluate " + name, name + " selected Leadership crisis at severity 95.");

        // The evaluation ran at game time 0, so the next due time equals the interval itself.
        assertShows("/kingdomreaction status " + name, "Current reaction: Leadership crisis", "Severity: 95/100",
                "AI priority: Stabilize the kingdom", "Reaction cycles: 1",
                "Next reaction game time: " + KingdomReactionManager.getReactionInterval(kingdom));
        assertShows("/kingdomreaction history " + name, "1. Leadership crisis | severity 95 | game time 0 | "
                + "The kingdom has no active ruler and is entering a leadership crisis.");
    }

    @Test
    void aChangedReactionBecomesAnAiDecisionAndRebalancesRoles() {
        Kingdom kingdom = foundKingdom(0, 0, 10);

        // Even with AI decisions and rebalancing turned off in the config, a changed reaction sets
        // the AI priority and decision reason. It also assigns roles to all 10 citizens and
        // schedules the next assignment after time 0.
        assertShows("/kingdomreaction evaluate " + kingdom.getName(), "selected Food shortage at severity 100.");

        assertEquals(KingdomAiPriority.GROW_POPULATION, kingdom.getAiPriority());
        assertTrue(kingdom.getCurrentAiDecision().reason().startsWith("Kingdom reaction: Only 0 farmer(s)"));
        assertEquals(10, kingdom.getCitizenRoles().size());
        assertTrue(kingdom.getNextCitizenAssignmentGameTime() > 0);
    }

    @Test
    void evaluateAllCountsEveryKingdom() {
        Kingdom first = foundKingdom(0, 0, 3);
        Kingdom second = foundRival(first, 500, 0, 10);

        // Each kingdom gets its own reaction, chosen from its own state.
        assertShows("/kingdomreaction evaluateall", "Evaluated reactions for 2 kingdom(s).");

        assertEquals(KingdomReactionType.LEADERSHIP_CRISIS, first.getCurrentReaction().type());
        assertEquals(KingdomReactionType.FOOD_SHORTAGE, second.getCurrentReaction().type());
    }

    @Test
    void unknownKingdomsAndNonOperatorsAreRefused() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        for (String verb : new String[] {"status", "evaluate", "history"}) {
            // Each verb reports an unknown kingdom with the same message.
            assertShows("/kingdomreaction " + verb + " Nowhere", "Kingdom not found.");
        }

        run("/deop Dev");
        assertShows("/kingdomreaction status " + kingdom.getName(), "Unknown or incomplete command");
        assertShows("/kingdomreaction evaluateall", "Unknown or incomplete command");
    }

    @Test
    void theReactionTickEvaluatesEachKingdomWhenDue() {
        Kingdom first = foundKingdom(0, 0, 3);
        Kingdom second = foundRival(first, 500, 0, 10);

        // 40 ticks are enough for both kingdoms' first due evaluation.
        host.tick(40);
        assertEquals(1, first.getReactionCount());
        assertEquals(1, second.getReactionCount());

        long due = first.getNextReactionGameTime();
        // Stopping one tick short of the due time must not trigger an evaluation. 20 more ticks
        // pass it, and the new reaction's recorded game time is at or after the due time.
        tickUntil(due - 1);
        assertEquals(1, first.getReactionCount());
        host.tick(20);
        assertEquals(2, first.getReactionCount());
        assertTrue(first.getCurrentReaction().gameTime() >= due);
    }
}
