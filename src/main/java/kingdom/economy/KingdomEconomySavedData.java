/*
 * Keeps every kingdom's KingdomEconomy in one saved-data entry, keyed by kingdom id. getOrCreate
 * adds and marks new economies, changed lets callers mark the data dirty after editing an economy
 * in place, and load and save convert the map to and from an Economies list.
 */
package kingdom.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class KingdomEconomySavedData extends SavedData {
    public static final String DATA_NAME = "civilization_expansion_economy";

    private final Map<UUID, KingdomEconomy> economies = new HashMap<>();

    /**
     * Returns the stored instance itself, so a caller's edits change saved state once changed is
     * called.
     */
    public KingdomEconomy getOrCreate(UUID kingdomId) {
        KingdomEconomy economy = economies.get(kingdomId);

        if (economy == null) {
            economy = new KingdomEconomy(kingdomId);
            economies.put(kingdomId, economy);
            setDirty();
        }

        return economy;
    }

    /**
     * Null for an unknown id; unlike getOrCreate it never adds.
     */
    public KingdomEconomy get(UUID kingdomId) {
        return economies.get(kingdomId);
    }

    public void changed() {
        setDirty();
    }

    public static KingdomEconomySavedData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        KingdomEconomySavedData data = new KingdomEconomySavedData();

        // Entries without a kingdom id are skipped.
        ListTag list = tag.getList("Economies", Tag.TAG_COMPOUND);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag economyTag = list.getCompound(i);

            if (economyTag.hasUUID("KingdomId")) {
                KingdomEconomy economy = KingdomEconomy.load(economyTag);
                // A later entry with the same id replaces an earlier one.
                data.economies.put(economy.getKingdomId(), economy);
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();

        // HashMap iteration order, so entry order may differ between saves.
        for (KingdomEconomy economy : economies.values()) {
            list.add(economy.save());
        }

        tag.put("Economies", list);
        return tag;
    }
}
