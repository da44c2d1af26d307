/*
 * Saved per-world data that stores the diplomatic relation between pairs of kingdoms. Each pair is
 * keyed by its two UUID strings joined with "|". The two are put in order so the key does not
 * depend on which kingdom comes first. Lookups of unrecorded pairs return NEUTRAL, and every
 * change marks the data dirty. Relations are written to and read from a "Relations" NBT list using
 * the enum names.
 */
package kingdom.war;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class DiplomacySavedData extends SavedData {
    public static final String DATA_NAME = "kingdom_war";

    /**
     * Keys come only from createKey, or from saved keys read back as they are.
     */
    private final Map<String, KingdomRelation> relations = new HashMap<>();

    public DiplomacySavedData() {
    }

    public KingdomRelation getRelation(UUID first, UUID second) {
        // A pair with no entry reads as NEUTRAL without adding one.
        return relations.getOrDefault(createKey(first, second), KingdomRelation.NEUTRAL);
    }

    public void setRelation(UUID first, UUID second, KingdomRelation relation) {
        relations.put(createKey(first, second), relation);
        // Marking the data dirty makes the game write it on the next save.
        this.setDirty();
    }

    /**
     * Puts the two UUID strings in string order, so (A, B) and (B, A) give the same key. For
     * example, with "1..." and "0...", "1..." compares greater, so the key becomes "0...|1...".
     */
    private static String createKey(UUID first, UUID second) {
        String firstKey = first.toString();
        String secondKey = second.toString();

        if (firstKey.compareTo(secondKey) > 0) {
            String swap = firstKey;
            firstKey = secondKey;
            secondKey = swap;
        }

        return firstKey + "|" + secondKey;
    }

    public static DiplomacySavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        DiplomacySavedData data = new DiplomacySavedData();

        // getList gives an empty list when the entry is absent, so a new tag loads with no
        // relations.
        ListTag list = tag.getList("Relations", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag relationTag = list.getCompound(i);
            String key = relationTag.getString("Key");

            // An entry whose relation name is not a KingdomRelation constant is skipped.
            try {
                KingdomRelation relation = KingdomRelation.valueOf(relationTag.getString("Relation"));
                data.relations.put(key, relation);
            } catch (IllegalArgumentException ignored) {
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();

        for (Map.Entry<String, KingdomRelation> entry : relations.entrySet()) {
            CompoundTag relationTag = new CompoundTag();
            relationTag.putString("Key", entry.getKey());
            // name() writes the exact constant name that valueOf reads back in load.
            relationTag.putString("Relation", entry.getValue().name());
            list.add(relationTag);
        }

        tag.put("Relations", list);
        return tag;
    }
}
