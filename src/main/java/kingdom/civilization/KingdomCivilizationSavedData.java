/*
 * Persists one civilization record per kingdom UUID as an NBT list under "Kingdoms". load rebuilds
 * the map keyed by each record's own kingdom id, and save writes every value back.
 */
package kingdom.civilization;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class KingdomCivilizationSavedData extends SavedData {
    public static final String DATA_NAME = "civilization_expansion_living_kingdoms";

    private final Map<UUID, KingdomCivilizationData> kingdoms = new HashMap<>();

    /**
     * Creates and stores a record, built from the UUID, the first time an id is seen, so later
     * edits to it are saved once the data is marked dirty.
     */
    public KingdomCivilizationData getOrCreate(UUID kingdomId) {
        return kingdoms.computeIfAbsent(kingdomId, KingdomCivilizationData::new);
    }

    public static KingdomCivilizationSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        KingdomCivilizationSavedData data = new KingdomCivilizationSavedData();

        // A missing key yields an empty list.
        ListTag list = tag.getList("Kingdoms", Tag.TAG_COMPOUND);

        for (int i = 0; i < list.size(); i++) {
            KingdomCivilizationData civilization = KingdomCivilizationData.load(list.getCompound(i));
            // If two entries carry the same id, the later one replaces the earlier.
            data.kingdoms.put(civilization.getKingdomId(), civilization);
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();

        // List order follows HashMap iteration and is unspecified.
        for (KingdomCivilizationData data : kingdoms.values()) {
            list.add(data.save());
        }

        // Replaces any list already stored under this key.
        tag.put("Kingdoms", list);
        return tag;
    }
}
