/*
 * Exercises the /kingdomfinance operator command on a running test server: listing policies and
 * crises, reading a kingdom's treasury status, running fiscal cycles by hand and on the tick
 * clock, switching policies, editing treasury, debt and prosperity, and triggering crises.
 * beforeStart writes a config before the server boots. That config sets a 200-tick cycle interval
 * and a debt crisis threshold of 100, and the timing and crisis tests depend on both values. Each
 * test founds its own kingdom through the ServerTest helpers and checks both the command's reply
 * text and the kingdom's fields.
 */
package kingdom.finance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;

class KingdomFinanceJobsTest extends ServerTest {

    @Override
    protected void beforeStart(Path folder) throws Exception {
        // The config must exist before the server starts, so it is written in this hook rather
        // than inside a test.
        writeConfig(folder, "kingdom-finance.toml",
                "[treasury_prosperity_and_crises]\nfiscalCycleIntervalTicks = 200\ndebtCrisisThreshold = 100\n");
    }

    /**
     * Puts the kingdom name after the subcommand and its arguments, so "treasury add 500" becomes
     * "/kingdomfinance treasury add 500 <name>"; every call through this helper names the kingdom
     * last.
     */
    private String finance(String line, Kingdom kingdom) {
        return run("/kingdomfinance " + line + " " + kingdom.getName());
    }

    @Test
    void policiesAndCrisesAreListed() {
        String policies = run("/kingdomfinance policies");
        assertTrue(policies.contains("===== Fiscal Policies ====="));
        assertTrue(policies.contains("balanced - Balanced | tax rate=20%") && policies.contains("stimulus - Stimulus | tax rate=12%"));

        String crises = run("/kingdomfinance crises");
        assertTrue(crises.contains("===== Economic Crises ====="));
        assertTrue(crises.contains("none - No crisis | severity=0") && crises.contains("debt_crisis - Debt crisis | severity=5"));
    }

    @Test
    void statusShowsTheTreasury() {
        Kingdom kingdom = foundKingdom(0, 0, 5);

        String shown = finance("status", kingdom);

        assertTrue(shown.contains("===== " + kingdom.getName() + " Finance ====="));
        // A newly founded kingdom starts on Balanced at 20% with 250 in the treasury and no debt,
        // and the later tests use these figures as their baseline.
        assertTrue(shown.contains("Policy: Balanced | Tax rate: 20%") && shown.contains("Treasury: 250 | Public debt: 0"));
        assertTrue(shown.contains("Prosperity: 60/100 | Price index: 100 | Crisis: No crisis"));
        // A next cycle time of 0 means the first cycle is already due, which is why a single tick
        // step in the timing tests runs it at once.
        assertTrue(shown.contains("Fiscal cycles: 0 | Next cycle: 0"));
    }

    @Test
    void aCycleCollectsRevenueAndPaysExpenses() {
        Kingdom kingdom = foundKingdom(0, 0, 5);

        // Revenue: 5 citizens x 4 and a quarter of 4 luxuries; expenses: 5 x 2.
        assertTrue(finance("cycle", kingdom).contains("Fiscal cycle completed for " + kingdom.getName()
                + ": revenue=21, expenses=10, net=11, treasury=261, debt=0, prosperity=63, prices=100, crisis=No crisis."));
        String shown = finance("status", kingdom);
        // The status view keeps the last cycle's figures and the running count, so a cycle run by
        // hand is recorded the same way as a scheduled one.
        assertTrue(shown.contains("Last cycle: revenue=21, expenses=10, net=11") && shown.contains("Fiscal cycles: 1"), shown);
    }

    @Test
    void cycleAllRunsEveryKingdom() {
        Kingdom first = foundKingdom(0, 0, 3);
        Kingdom second = foundRival(first, 400, 0, 3);

        // Two kingdoms give a count of 2, and the per-kingdom counters confirm that each was
        // cycled exactly once.
        assertTrue(run("/kingdomfinance cycleall").contains("Processed 2 fiscal cycle(s)."));
        assertEquals(1, first.getFiscalCycleCount());
        assertEquals(1, second.getFiscalCycleCount());
    }

    @Test
    void aPolicyChangesTheTax() {
        Kingdom kingdom = foundKingdom(0, 0, 5);

        assertTrue(finance("policy high", kingdom).contains(kingdom.getName() + " now uses High Tax policy with a 30% tax rate."));
        assertTrue(finance("status", kingdom).contains("Policy: High Tax | Tax rate: 30%"));
        // At 30% revenue rises from 21 to 31 while expenses stay at 10, so for this five-citizen
        // kingdom the ten-point tax step adds 10 to revenue.
        assertTrue(finance("cycle", kingdom).contains("revenue=31, expenses=10"));

        // Policy names are accepted with underscores or hyphens: "low_tax" and "war-economy" both
        // resolve, the latter to WAR_ECONOMY. Low tax gives revenue 11, ten below the balanced 21.
        finance("policy low_tax", kingdom);
        assertTrue(finance("cycle", kingdom).contains("revenue=11, expenses=10"));
        finance("policy war-economy", kingdom);
        assertEquals(KingdomFiscalPolicy.WAR_ECONOMY, kingdom.getFiscalPolicy());
    }

    @Test
    void treasuryDebtAndProsperityAreEdited() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        assertTrue(finance("treasury add 500", kingdom).contains("Treasury changed from 250 to 750."));
        // Removing more than the treasury holds stops at 0 instead of going negative: 750 minus
        // 1000 is reported as 0.
        assertTrue(finance("treasury remove 1000", kingdom).contains("Treasury changed from 750 to 0."));
        assertTrue(finance("treasury set 40", kingdom).contains("Treasury changed from 0 to 40."));
        assertTrue(finance("debt set 300", kingdom).contains("Public debt changed from 0 to 300."));
        assertTrue(finance("debt add 50", kingdom).contains("Public debt changed from 300 to 350."));
        assertTrue(finance("debt remove 100", kingdom).contains("Public debt changed from 350 to 250."));
        // Prosperity edits report the old value, which is 60 for a fresh kingdom. The closing
        // status confirms that the treasury and debt edits kept their last values.
        assertTrue(finance("prosperity set 35", kingdom).contains("Prosperity changed from 60 to 35."));
        assertTrue(finance("status", kingdom).contains("Treasury: 40 | Public debt: 250"));
    }

    @Test
    void rescheduleMakesTheCycleDueAndResetRestoresTheStart() {
        Kingdom kingdom = foundKingdom(0, 0, 5);
        finance("policy high", kingdom);
        finance("cycle", kingdom);
        finance("debt set 80", kingdom);
        // The cycle run by hand moved the next due time into the future, so this tick step runs no
        // further cycle and the count stays 1.
        run("/tick step 1");
        assertEquals(1, kingdom.getFiscalCycleCount());

        assertTrue(finance("reschedule", kingdom).contains(kingdom.getName() + " is now due for a fiscal cycle."));
        // reschedule sets the next due time back to 0, so the following tick step runs a cycle.
        assertEquals(0, kingdom.getNextFiscalCycleGameTime());
        run("/tick step 1");
        assertEquals(2, kingdom.getFiscalCycleCount());

        // reset returns policy, treasury, debt and the cycle counters to a new kingdom's values
        // while the kingdom itself remains.
        assertTrue(finance("reset", kingdom).contains("Reset strategic finance state for " + kingdom.getName() + "."));
        String shown = finance("status", kingdom);
        assertTrue(shown.contains("Policy: Balanced") && shown.contains("Treasury: 250 | Public debt: 0"), shown);
        assertTrue(shown.contains("Fiscal cycles: 0 | Next cycle: 0"));
    }

    @Test
    void aFiscalCycleRunsWhenDueAsTicksPass() {
        Kingdom kingdom = foundKingdom(0, 0, 5);

        run("/tick step 1");
        assertEquals(1, kingdom.getFiscalCycleCount());
        long next = kingdom.getNextFiscalCycleGameTime();
        long now = host.server().overworld().getGameTime();
        // The 200-tick interval comes from the config written in beforeStart, and the check
        // accepts a due time anywhere from 200 to 400 ticks ahead.
        assertTrue(next >= now + 200 && next <= now + 400, "interval from its config file");

        // Stepping to one tick before the due time must not run a cycle. The further 21 steps pass
        // it, and the count reaches 2.
        run("/tick step " + (next - now - 1));
        assertEquals(1, kingdom.getFiscalCycleCount());
        run("/tick step 21");
        assertEquals(2, kingdom.getFiscalCycleCount());
        assertTrue(finance("status", kingdom).contains("Fiscal cycles: 2"));
    }

    @Test
    void aCrisisFollowsFromItsThreshold() {
        Kingdom kingdom = foundKingdom(0, 0, 10);
        // Stimulus with two soldiers runs a deficit of 8.
        finance("treasury set 0", kingdom);
        finance("policy stimulus", kingdom);
        finance("debt set 92", kingdom);
        assertTrue(finance("cycle", kingdom).contains("net=-8, treasury=0, debt=100, prosperity=61, prices=108, crisis=Debt crisis."));
        // Starting from 91, the debt ends at 99, below 100, so no crisis is set. Prosperity and
        // prices carry on from the previous cycle.
        finance("debt set 91", kingdom);
        assertTrue(finance("cycle", kingdom).contains("debt=99, prosperity=64, prices=108, crisis=No crisis."));

        // Prosperity ends the cycle at the recession threshold (30), or just above it.
        finance("policy balanced", kingdom);
        finance("debt set 0", kingdom);
        // Under Balanced with no debt, prosperity rises by 3 in a cycle here. 27 ends at 30 and is
        // a recession; 28 ends at 31 and is not.
        finance("prosperity set 27", kingdom);
        assertTrue(finance("cycle", kingdom).contains("prosperity=30, prices=100, crisis=Recession."));
        finance("prosperity set 28", kingdom);
        assertTrue(finance("cycle", kingdom).contains("prosperity=31, prices=100, crisis=No crisis."));

        // A food shortage raises prices past the food inflation threshold (140).
        finance("prosperity set 60", kingdom);
        // Emptying the food store and running a resource cycle is what drives prices up. They
        // reach 165, past the threshold of 140.
        run("/kingdomresources remove food 1000 " + kingdom.getName());
        run("/kingdomresources cycle " + kingdom.getName());
        assertTrue(finance("cycle", kingdom).contains("prices=165, crisis=Food inflation."));
    }

    @Test
    void unknownPolicyOrKingdomAndNonOperatorsAreRefused() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        // An unknown policy name leaves the kingdom on Balanced.
        assertTrue(finance("policy greed", kingdom).contains("Unknown fiscal policy: greed"));
        assertEquals(KingdomFiscalPolicy.BALANCED, kingdom.getFiscalPolicy());
        for (String line : new String[] {"status", "cycle", "policy high", "treasury add 5", "debt set 5",
                "prosperity set 5", "reschedule", "reset"}) {
            // Every subcommand that takes a kingdom reports an unknown name with the same message.
            assertTrue(run("/kingdomfinance " + line + " Nowhere").contains("Kingdom not found: Nowhere"), line);
        }
        // The prosperity argument is bounded at 100 by the command parser, which rejects 101
        // before the handler runs.
        assertTrue(finance("prosperity set 101", kingdom).contains("Integer must not be more than 100"));

        // Once de-opped, the test player cannot see the command at all, so it reads as unknown
        // rather than denied.
        run("/deop Dev");
        assertTrue(finance("status", kingdom).contains("Unknown or incomplete command"));
    }
}
