package kingdom.kingdom;

import java.util.ArrayList;
import java.util.List;

import kingdom.data.KingdomDataMigrator;
import kingdom.data.KingdomMigrationReport;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class KingdomSavedData extends SavedData {

    /**
     * Key under which the data is stored in the world; changing it makes existing worlds load with
     * no kingdoms.
     */
    public static final String DATA_NAME = "civilization_expansion_kingdoms";

    private final List<Kingdom> kingdoms = new ArrayList<>();

    /**
     * A new world has nothing to migrate, so it reports the current version.
     */
    private KingdomMigrationReport migrationReport =
            KingdomMigrationReport.current(KingdomDataMigrator.CURRENT_DATA_VERSION);

    /**
     * Returns the live list, so callers that change it must call setDirty for the change to be
     * saved.
     */
    public List<Kingdom> getKingdoms() {
        return kingdoms;
    }

    public KingdomMigrationReport getMigrationReport() {
        return migrationReport;
    }

    public static KingdomSavedData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        KingdomSavedData data = new KingdomSavedData();

        // Upgrades older data in place before any kingdom is read. Data from a newer version makes
        // migrate throw, and the world is refused with its message.
        data.migrationReport = KingdomDataMigrator.migrate(tag);

        // A missing key yields an empty list, so a new tag loads no kingdoms.
        ListTag kingdomList = tag.getList("Kingdoms", Tag.TAG_COMPOUND);

        for (int i = 0; i < kingdomList.size(); i++) {
            CompoundTag kingdomTag = kingdomList.getCompound(i);
            Kingdom kingdom = Kingdom.load(kingdomTag);
            data.kingdoms.add(kingdom);
        }

        // The upgraded form is saved, so the migration does not run again at the next load.
        if (data.migrationReport.wasMigrated()) {
            data.setDirty();
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag kingdomList = new ListTag();

        for (Kingdom kingdom : kingdoms) {
            kingdomList.add(kingdom.save());
        }

        tag.put("Kingdoms", kingdomList);
        // Stamps the version, so a saved world is not migrated again.
        tag.putInt(KingdomDataMigrator.DATA_VERSION_KEY, KingdomDataMigrator.CURRENT_DATA_VERSION);

        return tag;
    }
}
