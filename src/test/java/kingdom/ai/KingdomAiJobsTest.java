/*
 * Drives the /kingdomai commands (status, evaluate, history, reset, setpersonality) and the
 * /kingdomaudit commands (summary, kingdom, runall, reschedule, resetclocks, config) on a live
 * server. Each test founds kingdoms and compares printed lines or Kingdom counters with the
 * expected numbers. The timing tests tick the server to show when the AI clock checks kingdoms.
 */
package kingdom.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;

/** The kingdom AI and audit jobs; reactions and workforce ticks are off so only the AI clock runs. */
class KingdomAiJobsTest extends ServerTest {

    /**
     * The file is written before the first start, because the mod reads its config only then; the
     * config test later shows workforce and reactions as false.
     */
    @Override
    protected void beforeStart(Path folder) throws Exception {
        writeConfig(folder, "kingdom-ai.toml",
                "[systems]\nenableCitizenRebalancing = false\nenableKingdomReactions = false\n");
    }


    /**
     * A three-villager kingdom has no king, since a king comes only at five members. The first
     * evaluation therefore picks stabilizing at score 81. Reset clears the count, the history and
     * the next time, but keeps the personality.
     */
    @Test
    void statusEvaluateHistoryAndReset() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        run("/kingdomai setpersonality balanced " + name);
        assertShows("/kingdomai status " + name, "Decision: Hold position", "Decision count: 0",
                "Reason: Awaiting the first kingdom AI evaluation.");
        assertShows("/kingdomai history " + name, "No AI decisions have been recorded.");

        assertShows("/kingdomai evaluate " + name,
                name + " selected Stabilize the kingdom: The kingdom has no ruler and needs internal stability.");

        assertShows("/kingdomai status " + name, "Priority: Stabilize the kingdom", "Score: 81", "Decision count: 1",
                "Next evaluation game time: " + KingdomAiManager.getDecisionInterval(kingdom));
        assertShows("/kingdomai history " + name,
                "1. Stabilize the kingdom [81] - The kingdom has no ruler and needs internal stability.");

        assertShows("/kingdomai reset " + name, "Reset the AI state for " + name + ".");
        assertShows("/kingdomai status " + name, "Personality: Balanced", "Decision count: 0",
                "Next evaluation game time: 0");
        assertShows("/kingdomai history " + name, "No AI decisions have been recorded.");
    }

    /**
     * Lower case is accepted, an upper-case repeat reports that it is already selected, and an
     * unknown name leaves the personality unchanged.
     */
    @Test
    void setPersonalityIgnoresCaseAndRejectsUnknownNames() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        String name = kingdom.getName();
        run("/kingdomai evaluate " + name);

        // The starting personality comes from the kingdom's id, so the test picks another one.
        KingdomAiPersonality target = kingdom.getAiPersonality() == KingdomAiPersonality.ISOLATIONIST
                ? KingdomAiPersonality.DEFENSIVE : KingdomAiPersonality.ISOLATIONIST;
        String shown = target.getDisplayName();

        assertShows("/kingdomai setpersonality " + target.name().toLowerCase() + " " + name, name + " personality is now " + shown + ".");
        assertShows("/kingdomai status " + name, "Personality: " + shown, "Next evaluation game time: 0");
        assertShows("/kingdomai setpersonality " + target.name() + " " + name, shown + " (already selected).");

        assertShows("/kingdomai setpersonality warlike " + name, "Unknown personality: warlike");
        assertEquals(target, kingdom.getAiPersonality());
    }

    /**
     * Every verb reports the missing kingdom by name; without operator rights both commands are
     * unavailable.
     */
    @Test
    void unknownKingdomsAndNonOperatorsAreRefused() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        for (String verb : new String[] {"status", "evaluate", "history", "reset", "setpersonality balanced"}) {
            assertShows("/kingdomai " + verb + " Nowhere", "Kingdom not found: Nowhere");
        }
        assertShows("/kingdomaudit kingdom Nowhere", "Kingdom not found: Nowhere");

        run("/deop Dev");
        assertShows("/kingdomai status " + kingdom.getName(), "Unknown or incomplete command");
        assertShows("/kingdomaudit", "Unknown or incomplete command");
    }

    /**
     * Neither kingdom has run a cycle yet, so all three cycles are due for both. The ten-villager
     * kingdom alone accounts for the 4 errors, yet neither kingdom counts as clean. The bare
     * command prints the same text as "summary".
     */
    @Test
    void auditSummaryCountsUnassignedLeaders() {
        foundKingdom(0, 0, 10);
        foundKingdom(500, 0, 3);

        String summary = run("/kingdomaudit");
        assertEquals(summary, run("/kingdomaudit summary"));
        for (String text : new String[] {"Kingdoms: 2", "Clean kingdoms: 0", "Errors: 4", "AI cycles due: 2",
                "Workforce cycles due: 2", "Reaction cycles due: 2", "AI audit found issues."}) {
            assertTrue(summary.contains(text), summary);
        }
    }

    /**
     * Ten citizens and no assigned roles yield the missing RULER and COMMANDER errors and an
     * unassigned warning for the king himself.
     */
    @Test
    void auditOfOneKingdomListsItsMessages() {
        Kingdom kingdom = foundKingdom(0, 0, 10);

        assertShows("/kingdomaudit kingdom " + kingdom.getName(), "===== " + kingdom.getName() + " AI Audit =====",
                "Population / assigned roles: 10 / 0", "Due — AI true, workforce true, reaction true",
                "Errors: 4 | Warnings: 13", "[ERROR] The villager king is not assigned as RULER.",
                "[ERROR] The general is not assigned as COMMANDER.",
                "[WARNING] Citizen " + kingdom.getKingId() + " is unassigned.");
    }

    /**
     * runall ran 2 reactions even though the config turns reactions off, so it runs each cycle
     * regardless of those switches. Afterwards all ten citizens have roles and nothing is left
     * due.
     */
    @Test
    void runAllRunsEveryCycleAndClearsTheIssues() {
        Kingdom kingdom = foundKingdom(0, 0, 10);
        foundKingdom(500, 0, 3);

        assertShows("/kingdomaudit runall", "Ran all AI cycles: 2 decisions, 2 reactions, ");

        assertEquals(1, kingdom.getReactionCount());
        assertEquals(10, kingdom.getCitizenRoles().size());
        assertShows("/kingdomaudit", "Clean kingdoms: 2", "AI cycles due: 0", "AI audit completed with no issues.");
        assertShows("/kingdomaudit kingdom " + kingdom.getName(), "Population / assigned roles: 10 / 10",
                "Errors: 0 | Warnings: 0");
    }

    /**
     * After runall nothing is due; reschedule makes all three cycles due again for the one
     * kingdom.
     */
    @Test
    void rescheduleMakesEveryCycleDue() {
        foundKingdom(0, 0, 3);
        run("/kingdomaudit runall");

        assertShows("/kingdomaudit reschedule", "Scheduled all three AI cycles immediately for 1 kingdom(s).");

        assertShows("/kingdomaudit", "AI cycles due: 1", "Workforce cycles due: 1", "Reaction cycles due: 1");
    }

    /**
     * After resetclocks a single tick evaluates the kingdom. After reschedule alone the global
     * clock is still counting, so one tick adds nothing. Resetting the clocks again lets the next
     * tick evaluate, which raises the count to 2.
     */
    @Test
    void resetClocksLetsTheNextTickCheckAgain() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        run("/kingdomaudit resetclocks");
        host.tick(1);
        assertEquals(1, kingdom.getAiDecisionCount());

        run("/kingdomaudit reschedule");
        host.tick(1);
        assertEquals(1, kingdom.getAiDecisionCount(), "the global clock waits 20 ticks");

        assertShows("/kingdomaudit resetclocks", "Reset the global AI tick clocks.");
        host.tick(1);
        assertEquals(2, kingdom.getAiDecisionCount());
    }

    /**
     * Only the two switches were written, so AI stays true, and the intervals and thresholds are
     * the values used when the file omits them.
     */
    @Test
    void configShowsTheValuesOfKingdomAiToml() {
        assertShows("/kingdomaudit config", "Systems — AI: true, workforce: false, reactions: false",
                "Intervals — AI: 1200, workforce: 2400, reaction: 600",
                "Thresholds — food: 60, defense: 65, morale below: 40, economy: 55, infrastructure: 50");
    }

    /**
     * foundRival keeps the two names distinct, so lookups by name cannot mix the kingdoms up.
     * Forty ticks evaluate each kingdom once. One tick before the due time nothing more happens,
     * and 20 ticks cover the global clock's wait, giving the second decision at or after the due
     * time.
     */
    @Test
    void theAiTickEvaluatesEachKingdomWhenDue() {
        Kingdom first = foundKingdom(0, 0, 3);
        Kingdom second = foundRival(first, 500, 0, 6);

        host.tick(40);
        assertEquals(1, first.getAiDecisionCount());
        assertEquals(1, second.getAiDecisionCount());

        long due = first.getNextAiDecisionGameTime();
        tickUntil(due - 1);
        assertEquals(1, first.getAiDecisionCount());
        host.tick(20);
        assertEquals(2, first.getAiDecisionCount());
        assertTrue(first.getCurrentAiDecision().gameTime() >= due);
    }
}
