/*
 * Runs the validation, debug, repair and data-status commands over the two trading kingdoms from
 * DamagedWorldTest, with the default safety settings. It compares exact report text before and
 * after the saved data is damaged, and checks which kingdom each repair touches. It also checks
 * that repairs survive a restart and what the startup log shows when auto-repair is off.
 */
package kingdom.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kingdom.citizen.KingdomCitizenRole;
import kingdom.kingdom.KingdomManager;

/** The validation and repair commands and the startup check, with the default kingdom-safety.toml. */
class KingdomDebugJobsTest extends DamagedWorldTest {
    /**
     * The full report for two undamaged kingdoms: every count is zero.
     */
    private static final String CLEAN = "Checked 2 kingdoms | Errors: 0 | Warnings: 0 | Repairs: 0\n";

    /**
     * Kingdom names appear in single quotes in validation messages.
     */
    private String firstName() {
        return "'" + first.getName() + "'";
    }

    private String secondName() {
        return "'" + second.getName() + "'";
    }

    @Test
    void validateIsCleanOnAHealthyWorldAndOpOnly() {
        twoTradingKingdoms();

        assertEquals(CLEAN, run("/kingdomvalidate"));
        // Once Dev loses operator status the command is not recognised, so it needs op.
        run("/deop Dev");
        assertTrue(run("/kingdomvalidate").contains("Unknown or incomplete command"));
    }

    @Test
    void validateListsWhatTheDamagedSaveStillHoldsAfterLoading() throws Exception {
        twoTradingKingdoms();
        damageSavedDataAndRestart();

        String output = run("/kingdomvalidate");

        // Loading already drops the soldier that is no member and the duplicate route.
        assertEquals(3, first.getSoldierCount());
        assertEquals(1, first.getTradeRoutes().size());
        // Seven errors: five for first (king as soldier, missing conqueror, king lacks GUARD, and
        // the unmirrored relation and route) plus two for second. The one warning is first's keep
        // with no position.
        assertTrue(output.startsWith("Checked 2 kingdoms | Errors: 7 | Warnings: 1 | Repairs: 0\n"), output);
        // The king listed as a soldier causes two separate errors: the double registration and the
        // missing GUARD role.
        assertTrue(output.contains("[ERROR] " + firstName() + " king is also registered as a soldier.\n"
                + "[WARNING] " + firstName() + " says its keep is built but has no keep position.\n"
                + "[ERROR] " + firstName() + " references a missing conqueror kingdom: " + strayConqueror + "\n"
                + "[ERROR] " + firstName() + " soldier " + first.getKingId() + " does not have the GUARD role.\n"
                + "[ERROR] " + firstName() + " has no mirrored diplomatic relation in " + secondName() + ".\n"
                + "[ERROR] " + firstName() + " has no mirrored trade route in " + secondName() + ".\n"), output);
        assertTrue(output.contains("[ERROR] " + secondName() + " uses the same villager as king and general.\n"
                + "[ERROR] " + secondName() + " general does not have the COMMANDER role.\n"), output);
    }

    @Test
    void debugShowsOneKingdomAndOnlyItsIssues() throws Exception {
        twoTradingKingdoms();
        damageSavedDataAndRestart();

        // The upper-cased name still finds the kingdom.
        String output = run("/kingdomdebug " + second.getName().toUpperCase());

        // General shows the king's name because the damage copied the king into the general
        // fields. Only second is checked, so its two errors are counted over one kingdom.
        assertTrue(output.startsWith("===== " + second.getName() + " Debug =====\nUUID: " + second.getId()
                + "\nDimension: minecraft:overworld\nCenter: 402, 64, 2\nLevel: VILLAGE\nPopulation: 6\nSoldiers: 0\n"
                + "Buildings: 0\nKing: " + second.getKingName() + "\nGeneral: " + second.getKingName()
                + "\nPlayer ruler: None\nConquered: false\nChecked 1 kingdoms | Errors: 2 | Warnings: 0 | Repairs: 0\n"),
                output);
        assertFalse(output.contains(firstName()), output);
        assertTrue(run("/kingdomdebug Nowhere").contains("Kingdom not found."));
    }

    @Test
    void repairMendsOneKingdomAndTheCopiesItsPartnerLacks() throws Exception {
        twoTradingKingdoms();
        damageSavedDataAndRestart();

        // Five repairs in first: the king is removed from the soldiers, the keep flag and the
        // conquest are cleared, and the route and relation copies are added to second.
        assertEquals("Repaired 5 issue(s) in " + first.getName() + ".\n", run("/kingdomrepair " + first.getName()));

        assertFalse(first.isSoldier(first.getKingId()));
        assertFalse(first.hasKeepBuilt());
        assertFalse(first.isConquered());
        assertNotNull(second.findTradeRoute(first.getTradeRoutes().get(0).getId()));
        assertNotNull(second.findDiplomaticRelation(first.getId()));
        // Second's own king-and-general clash is not touched, so the next validate still finds its
        // two errors.
        assertTrue(second.isKing(second.getGeneralId()), "the other kingdom is left alone");
        assertTrue(run("/kingdomvalidate").startsWith("Checked 2 kingdoms | Errors: 2 | Warnings: 0"));
        assertTrue(run("/kingdomrepair Nowhere").contains("Kingdom not found."));
    }

    @Test
    void repairAllMendsEveryKingdomAndTheRepairsAreSaved() throws Exception {
        twoTradingKingdoms();
        damageSavedDataAndRestart();

        // Six repairs against five for first alone. Afterwards second has no general and its king
        // holds the RULER role.
        assertEquals("Repaired 6 kingdom data issue(s).\n", run("/kingdomrepairall"));
        assertFalse(second.hasGeneral());
        assertEquals(KingdomCitizenRole.RULER, second.getCitizenRole(second.getKingId()));
        assertEquals(CLEAN, run("/kingdomvalidate"));
        // A second run finds nothing left to repair.
        assertEquals("Repaired 0 kingdom data issue(s).\n", run("/kingdomrepairall"));

        // The clean report after a restart shows the repairs were saved.
        restart();
        run("");
        assertEquals(CLEAN, run("/kingdomvalidate"));
    }

    @Test
    void dataStatusShowsTheSavedVersionAndTheStartupSettings() {
        twoTradingKingdoms();

        // Data written at the current version 14 loads with no migration. By default startup
        // validation is on and auto-repair is off.
        assertEquals("===== Kingdom Saved Data =====\nCurrent data version: 14\nLoaded data version: 14\n"
                + "Resulting data version: 14\nMigrated this load: false\nMigration changes: 0\nLoaded kingdoms: 2\n"
                + "Startup validation: true\nStartup auto-repair: false\n", run("/kingdomdatastatus"));
    }

    @Test
    void theStartLogsTheMigrationAndTheValidationButRepairsNothingByDefault() throws Exception {
        twoTradingKingdoms();
        damageSavedDataAndRestart();

        String text = log.toString();
        // The startup log has the same summary line as /kingdomvalidate, followed by the
        // individual messages.
        assertTrue(text.contains("Kingdom saved data is already at version 14.\n"
                + "Startup validation found issues: Checked 2 kingdoms | Errors: 7 | Warnings: 1"
                + " | Repairs: 0\n[ERROR] " + firstName() + " king is also registered as a soldier.\n"),
                text);
        // No repair summary is logged, and first stays conquered, so nothing was repaired at
        // startup.
        assertFalse(text.contains("repair(s)"), text);
        assertTrue(first.isConquered());
        assertEquals(2, KingdomManager.getKingdoms(host.server()).size());
    }
}
