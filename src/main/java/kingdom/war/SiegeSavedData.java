/*
 * Persists the server's sieges as a "Sieges" list of compounds, one per Siege, kept in list order.
 * load rebuilds each entry through Siege.load and save writes each back through Siege.save;
 * callers change the live list from getSieges and must mark the data dirty for changes to be
 * written.
 */
package kingdom.war;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class SiegeSavedData extends SavedData {

    public static final String DATA_NAME = "civilization_expansion_sieges";

    private final List<Siege> sieges = new ArrayList<>();

    public List<Siege> getSieges() {
        return sieges;
    }

    public SiegeSavedData() {
    }

    public static SiegeSavedData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        SiegeSavedData data = new SiegeSavedData();
        // A missing key yields an empty list, so a new world starts with no sieges.
        ListTag list = tag.getList("Sieges", Tag.TAG_COMPOUND);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag siegeTag = list.getCompound(i);
            data.sieges.add(Siege.load(siegeTag));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Siege siege : this.sieges) {
            list.add(siege.save());
        }
        tag.put("Sieges", list);
        return tag;
    }
}
