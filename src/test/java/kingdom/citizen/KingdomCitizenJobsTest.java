/*
 * Exercises the /kingdomjobs command, which shows, rebalances and sets the roles of a kingdom's
 * citizens, along with the timed workforce pass that assigns roles on its own. Tests found
 * kingdoms with a chosen population and run commands as text. They then check both the returned
 * message and the kingdom's role map, which stays empty until a rebalance or workforce pass fills
 * it. Operator status decides which subcommands exist at all.
 */
package kingdom.citizen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;

/** The /kingdomjobs jobs; AI and reaction ticks are off so only the workforce clock runs. */
class KingdomCitizenJobsTest extends ServerTest {

    @Override
    protected void beforeStart(Path folder) throws Exception {
        // Written before start so the server loads these settings.
        writeConfig(folder, "kingdom-ai.toml",
                "[systems]\nenableAiDecisions = false\nenableKingdomReactions = false\n");
    }


    @Test
    void rolesListsTheCivilianRoles() {
        // Roles is checked after operator status is removed, which shows it is open to
        // non-operators.
        run("/deop Dev");
        assertShows("/kingdomjobs roles", "Civilian roles: farmer, builder, blacksmith, merchant, healer, scholar, worker");
    }

    @Test
    void statusComparesRolesWithThePlan() {
        Kingdom kingdom = foundKingdom(0, 0, 10);

        // A new kingdom of 10 has had no assignment cycle yet. Every role count is 0 against the
        // plan of one ruler, one commander and two guards.
        assertShows("/kingdomjobs status " + kingdom.getName(), "===== " + kingdom.getName() + " Workforce =====",
                "Population: 10", "Assignment cycles: 0", "Ruler: 0 / desired 1", "Commander: 0 / desired 1",
                "Guard: 0 / desired 2");
    }

    @Test
    void rebalanceAssignsEveryCitizenOnce() {
        Kingdom kingdom = foundKingdom(0, 0, 10);
        String name = kingdom.getName();

        // The first rebalance gives all 10 citizens a role. The second finds nothing to change and
        // reports 0, yet both count as cycles, giving the count of 2 below.
        assertShows("/kingdomjobs rebalance " + name, "Rebalanced 10 citizen role assignment(s) in " + name + ".");
        assertShows("/kingdomjobs rebalance " + name, "Rebalanced 0 citizen role assignment(s) in " + name + ".");

        assertShows("/kingdomjobs status " + name, "Assignment cycles: 2", "Ruler: 1 / desired 1",
                "Guard: 2 / desired 2");
        // Each of the 10 citizens holds exactly one role in the map.
        assertEquals(10, kingdom.getCitizenRoles().size());
    }

    @Test
    void listShowsEachCitizensRole() {
        Kingdom kingdom = foundKingdom(0, 0, 10);
        run("/kingdomjobs rebalance " + kingdom.getName());

        String list = run("/kingdomjobs list " + kingdom.getName());

        // The list has one line per citizen: 10 lines for a population of 10.
        assertEquals(10, list.lines().count(), list);
        // After a rebalance, the king and general ids appear as Ruler and Commander.
        assertTrue(list.contains(kingdom.getKingId() + " — Ruler"), list);
        assertTrue(list.contains(kingdom.getGeneralId() + " — Commander"), list);
    }

    @Test
    void assignGivesACivilianACivilianRole() {
        Kingdom kingdom = foundKingdom(0, 0, 10);
        String name = kingdom.getName();
        run("/kingdomjobs rebalance " + name);
        // Picks any citizen the rebalance made a farmer. orElseThrow fails the test if there is
        // none.
        UUID farmer = kingdom.getCitizenRoles().entrySet().stream()
                .filter(entry -> entry.getValue() == KingdomCitizenRole.FARMER).findFirst().orElseThrow().getKey();

        assertShows("/kingdomjobs assign " + farmer + " Merchant " + name, "Assigned " + farmer + " as Merchant in " + name + ".");

        assertEquals(KingdomCitizenRole.MERCHANT, kingdom.getCitizenRole(farmer));
    }

    @Test
    void assignRefusesBadInput() {
        Kingdom kingdom = foundKingdom(0, 0, 10);
        String name = kingdom.getName();
        UUID king = kingdom.getKingId();
        String unchanged = "The role was not changed. Confirm that the UUID belongs to a civilian in this kingdom.";

        // A malformed UUID is rejected before the role or the kingdom is checked.
        assertShows("/kingdomjobs assign not-a-uuid farmer " + name, "Invalid citizen UUID.");
        // "guard" is a real role but not a civilian one, and "baker" is no role at all. Both get
        // the same refusal.
        for (String role : new String[] {"guard", "baker"}) {
            assertShows("/kingdomjobs assign " + king + " " + role + " " + name,
                    "That role cannot be manually assigned. Use a civilian role.");
        }
        // The king is not a civilian and a random UUID is not a citizen, so neither call changes
        // anything. No rebalance ran, so the role map is still empty.
        assertShows("/kingdomjobs assign " + king + " farmer " + name, unchanged);
        assertShows("/kingdomjobs assign " + UUID.randomUUID() + " farmer " + name, unchanged);
        assertEquals(0, kingdom.getCitizenRoles().size());
    }

    @Test
    void unknownKingdomsAndNonOperatorsAreRefused() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        for (String verb : new String[] {"status", "list", "rebalance", "assign " + UUID.randomUUID() + " farmer"}) {
            // Every subcommand reports the missing kingdom, including assign with a random UUID.
            assertShows("/kingdomjobs " + verb + " Nowhere", "Kingdom not found.");
        }

        // Without operator status, status still works, while rebalance and assign are not known as
        // commands at all.
        run("/deop Dev");
        assertShows("/kingdomjobs status " + kingdom.getName(), "Population: 3");
        assertShows("/kingdomjobs rebalance " + kingdom.getName(), "Unknown or incomplete command");
        assertShows("/kingdomjobs assign " + kingdom.getVillagers().iterator().next() + " farmer " + kingdom.getName(),
                "Unknown or incomplete command");
    }

    @Test
    void theWorkforceTickRebalancesEachKingdomWhenDue() {
        Kingdom first = foundKingdom(0, 0, 3);
        Kingdom second = foundRival(first, 500, 0, 10);

        // 40 ticks are enough for the first workforce pass to reach both kingdoms once, assigning
        // all 10 citizens of the second.
        host.tick(40);
        assertEquals(1, first.getCitizenAssignmentCount());
        assertEquals(1, second.getCitizenAssignmentCount());
        assertEquals(10, second.getCitizenRoles().size());

        // Each kingdom stores the game time of its next pass. Ticking to one before that time must
        // not run another pass.
        long due = first.getNextCitizenAssignmentGameTime();
        tickUntil(due - 1);
        assertEquals(1, first.getCitizenAssignmentCount());
        // 20 more ticks cross the due time, so the second cycle runs.
        host.tick(20);
        assertEquals(2, first.getCitizenAssignmentCount());
    }
}
