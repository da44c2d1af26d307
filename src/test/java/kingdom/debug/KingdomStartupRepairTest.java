/*
 * Uses the same damaged pair of kingdoms, but with a kingdom-safety.toml that turns auto-repair on
 * and caps logged validation messages at three. One test checks that the start repairs the data
 * and then validates it again. The other removes DataVersion from the saved file and checks the
 * step-by-step migration log.
 */
package kingdom.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kingdom.kingdom.KingdomManager;
import kingdom.kingdom.KingdomSavedData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/** The startup check with repairs turned on and at most three logged messages. */
class KingdomStartupRepairTest extends DamagedWorldTest {
    @Override
    protected void beforeStart(Path folder) throws Exception {
        // The config goes into the folder the server starts from, under the startup_safety table.
        writeConfig(folder, "kingdom-safety.toml",
                "[startup_safety]\nautoRepairOnServerStart = true\nmaxLoggedValidationIssues = 3\n");
    }

    @Test
    void theStartRepairsDamagedDataAndValidatesAgain() throws Exception {
        twoTradingKingdoms();
        damageSavedDataAndRestart();

        String text = log.toString();
        assertTrue(text.contains("Startup validation found issues: Checked 2 kingdoms | Errors: 7 | Warnings: 1 | Repairs: 0\n"), text);
        // Eight messages (seven errors and one warning) against a cap of three leaves five
        // unprinted. The six repairs match /kingdomrepairall on the same damage.
        assertTrue(text.contains("5 additional validation message(s) were not printed.\n"
                + "Startup safety applied 6 safe repair(s).\n"
                + "Post-repair validation passed: Checked 2 kingdoms | Errors: 0 | Warnings: 0"
                + " | Repairs: 0\n"), text);
        assertFalse(first.isConquered());
        assertFalse(second.hasGeneral());
        assertTrue(run("/kingdomdatastatus").contains("Startup auto-repair: true"));
    }

    @Test
    void theStartLogsAMigrationStepByStep() throws Exception {
        twoTradingKingdoms();
        host.stop();
        Path file = folder.resolve("world/data/" + KingdomSavedData.DATA_NAME + ".dat");
        CompoundTag root = NbtIo.read(file);
        // Without DataVersion the saved data counts as unversioned and is reported as version 0.
        root.getCompound("data").remove("DataVersion");
        NbtIo.write(root, file);

        startReadingTheLog();

        String text = log.toString();
        assertTrue(text.contains("Migrated kingdom saved data from version 0 to version 14 with "), text);
        // Migration steps are logged one by one; the first step takes the data from 0 to 1.
        assertTrue(text.contains("Migration: Migrated legacy unversioned kingdom data to version 1.\n"), text);
        assertTrue(text.contains("Startup validation passed: Checked 2 kingdoms"), text);
        assertEquals(0, KingdomManager.getData(host.server()).getMigrationReport().originalVersion());
        assertTrue(run("/kingdomdatastatus").contains("Loaded data version: 0\nResulting data version: 14\nMigrated this load: true\n"));
    }
}
