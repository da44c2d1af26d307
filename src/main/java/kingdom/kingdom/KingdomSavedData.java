package kingdom.kingdom;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.saveddata.SavedData;

public class KingdomSavedData extends SavedData {

    /**
     * Key under which the data is stored in the world; changing it makes existing worlds load with
     * no kingdoms.
     */
    public static final String DATA_NAME = "civilization_expansion_kingdoms";

    private final List<Kingdom> kingdoms = new ArrayList<>();

    /**
     * Returns the live list, so callers that change it must call setDirty for the change to be
     * saved.
     */
    public List<Kingdom> getKingdoms() {
        return kingdoms;
    }

    public static KingdomSavedData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        KingdomSavedData data = new KingdomSavedData();

        // 10 is the NBT compound type id. A missing key yields an empty list, so a new tag loads
        // no kingdoms.
        ListTag kingdomList = tag.getList("Kingdoms", 10);

        for (int i = 0; i < kingdomList.size(); i++) {
            CompoundTag kingdomTag = kingdomList.getCompound(i);
            Kingdom kingdom = Kingdom.load(kingdomTag);
            data.kingdoms.add(kingdom);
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

        return tag;
    }
}
