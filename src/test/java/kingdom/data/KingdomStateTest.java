/*
 * Checks that kingdom saved data survives a restart and how older or newer saved data is handled
 * on load. A newly founded kingdom's defaults and changed fields must come back identical after
 * /save-all and a restart. Hand-built NBT is written into the world's data file while the server
 * is stopped, and a new server is started on the same folder. This shows that unversioned data is
 * migrated once and that a version above KingdomDataMigrator.CURRENT_DATA_VERSION stops the start.
 */
package kingdom.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.ai.KingdomAiPersonality;
import kingdom.finance.KingdomFiscalPolicy;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomLevel;
import kingdom.kingdom.KingdomManager;
import kingdom.kingdom.KingdomSavedData;
import kingdom.resources.KingdomResourceType;
import kingdom.trade.KingdomTradeRoute;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import standin.StandIn;

class KingdomStateTest extends ServerTest {

    private Path dataFile() {
        // The data file sits under the test folder's world data directory and is named after
        // KingdomSavedData.DATA_NAME.
        return folder.resolve("world/data/" + KingdomSavedData.DATA_NAME + ".dat");
    }

    /** Writes saved kingdom data as an older version of the mod left it, then starts on it. */
    private void startOn(CompoundTag data) throws Exception {
        // The running server is stopped before the file is written. The newly started host then
        // replaces the field, so later run calls go to it.
        host.stop();
        CompoundTag file = new CompoundTag();
        // The kingdom data sits under a "data" compound, the same layout the damaged-world tests
        // read back from this file.
        file.put("data", data);
        Files.createDirectories(dataFile().getParent());
        NbtIo.write(file, dataFile());
        host = StandIn.start(folder);
    }

    /**
     * Builds one kingdom named Old Realm at 0, 64, 0 in the overworld with twelve villager UUIDs
     * stored as strings.
     */
    private static CompoundTag oldKingdoms(int version) {
        CompoundTag kingdom = new CompoundTag();
        kingdom.putUUID("Id", UUID.randomUUID());
        kingdom.putString("Name", "Old Realm");
        kingdom.putInt("CenterX", 0);
        kingdom.putInt("CenterY", 64);
        kingdom.putInt("CenterZ", 0);
        kingdom.putString("Dimension", "minecraft:overworld");
        ListTag villagers = new ListTag();
        CompoundTag root = new CompoundTag();
        for (int i = 0; i < 12; i++) {
            villagers.add(StringTag.valueOf(UUID.randomUUID().toString()));
        }
        kingdom.put("Villagers", villagers);
        ListTag kingdoms = new ListTag();
        kingdoms.add(kingdom);
        root.put("Kingdoms", kingdoms);
        // A negative version leaves DataVersion out, which gives unversioned data.
        if (version >= 0) {
            root.putInt("DataVersion", version);
        }
        return root;
    }

    @Test
    void aNewKingdomGetsTheLaterDefaultsAndKeepsEveryFieldOverARestart() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        assertEquals(KingdomLevel.VILLAGE, kingdom.getKingdomLevel());
        // A new kingdom starts at VILLAGE level with 250 in its treasury and the food type's own
        // starting amount.
        assertEquals(250, kingdom.getTreasury());
        assertEquals(KingdomResourceType.FOOD.getStartingAmount(), kingdom.getResourceAmount(KingdomResourceType.FOOD));
        assertNotNull(kingdom.getAiPersonality());

        kingdom.setKingdomLevel(KingdomLevel.TOWN);
        kingdom.setAiPersonality(KingdomAiPersonality.DEFENSIVE);
        kingdom.setFiscalPolicy(KingdomFiscalPolicy.HIGH_TAX);
        kingdom.setResourceAmount(KingdomResourceType.WOOD, 777);
        kingdom.recordResourceCycle(5000L);
        kingdom.putTradeRoute(KingdomTradeRoute.create(kingdom.getId(), UUID.randomUUID(), KingdomResourceType.FOOD,
                10, 20, 0L, 100L));
        KingdomManager.markDirty(host.server());
        // The saved NBT is taken before the restart and compared as text with the loaded kingdom's
        // save, so every field must round-trip, not only the ones asserted below.
        String saved = kingdom.save().toString();

        run("/save-all");
        restart();

        Kingdom loaded = KingdomManager.findKingdomById(host.server(), kingdom.getId());
        assertEquals(saved, loaded.save().toString());
        assertEquals(KingdomLevel.TOWN, loaded.getKingdomLevel());
        assertEquals(777, loaded.getResourceAmount(KingdomResourceType.WOOD));
        // Data already at the current version is not reported as migrated.
        assertFalse(KingdomManager.getData(host.server()).getMigrationReport().wasMigrated());
    }

    @Test
    void unversionedDataIsMigratedWhenTheWorldLoads() throws Exception {
        startOn(oldKingdoms(-1));

        Kingdom kingdom = KingdomManager.findKingdomByName(host.server(), "Old Realm");
        var report = KingdomManager.getData(host.server()).getMigrationReport();
        assertTrue(report.wasMigrated());
        assertEquals(KingdomDataMigrator.CURRENT_DATA_VERSION, report.resultingVersion());
        // The population of 12 matches the twelve Villagers entries written by oldKingdoms.
        assertEquals(12, kingdom.getPopulation());
        assertEquals(300, kingdom.getTreasury());
        assertEquals(144, kingdom.getResourceAmount(KingdomResourceType.FOOD));

        restart();
        // The first load saved the migrated data at the current version, so the next load does not
        // migrate it again.
        assertFalse(KingdomManager.getData(host.server()).getMigrationReport().wasMigrated(), "migrated only once");
    }

    @Test
    void dataFromANewerVersionIsRefused() {
        // startOn must throw here, and the exception's message must name the refused version, one
        // above the current one.
        Exception refused = assertThrows(Exception.class,
                () -> startOn(oldKingdoms(KingdomDataMigrator.CURRENT_DATA_VERSION + 1)));

        assertTrue(refused.getMessage().contains("data version " + (KingdomDataMigrator.CURRENT_DATA_VERSION + 1)),
                refused.getMessage());
    }
}
