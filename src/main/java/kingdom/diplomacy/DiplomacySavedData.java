/*
 * Persistent container for diplomacy state, stored in world saved data under DATA_NAME. load
 * rebuilds the relation and trade lists from NBT and skips entries that lack the UUIDs they need,
 * while save writes both lists back under the same keys. The getters return the live lists, so
 * callers add to them directly and then call changed, which marks the data dirty.
 */
package kingdom.diplomacy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class DiplomacySavedData extends SavedData {
    public static final String DATA_NAME = "civilization_expansion_diplomacy";

    private final List<DiplomaticRelation> relations = new ArrayList<>();
    private final List<TradeAgreement> tradeAgreements = new ArrayList<>();

    /**
     * Returns the live list, not a copy; callers that add or change entries must also call
     * changed.
     */
    public List<DiplomaticRelation> getRelations() {
        return relations;
    }

    public List<TradeAgreement> getTradeAgreements() {
        return tradeAgreements;
    }

    /**
     * Marks the data dirty so the next world save writes it.
     */
    public void changed() {
        setDirty();
    }

    public static DiplomacySavedData load(
            CompoundTag tag,
            HolderLookup.Provider lookupProvider
    ) {
        DiplomacySavedData data = new DiplomacySavedData();

        // getList returns an empty list when the key is missing, so a fresh or empty tag loads as
        // no relations.
        ListTag relationList = tag.getList("Relations", Tag.TAG_COMPOUND);

        for (int i = 0; i < relationList.size(); i++) {
            CompoundTag relationTag = relationList.getCompound(i);

            // A relation without both kingdom UUIDs is skipped instead of failing the whole load.
            if (!relationTag.hasUUID("KingdomA") || !relationTag.hasUUID("KingdomB")) {
                continue;
            }

            data.relations.add(DiplomaticRelation.load(relationTag));
        }

        ListTag tradeList = tag.getList("TradeAgreements", Tag.TAG_COMPOUND);

        for (int i = 0; i < tradeList.size(); i++) {
            CompoundTag tradeTag = tradeList.getCompound(i);

            // An agreement needs its own Id as well as both kingdom UUIDs.
            if (!tradeTag.hasUUID("Id") || !tradeTag.hasUUID("KingdomA") || !tradeTag.hasUUID("KingdomB")) {
                continue;
            }

            data.tradeAgreements.add(TradeAgreement.load(tradeTag));
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Every entry is written, including inactive trade agreements, under the same keys that
        // load reads.
        ListTag relationList = new ListTag();

        for (DiplomaticRelation relation : relations) {
            relationList.add(relation.save());
        }

        tag.put("Relations", relationList);

        ListTag tradeList = new ListTag();

        for (TradeAgreement trade : tradeAgreements) {
            tradeList.add(trade.save());
        }

        tag.put("TradeAgreements", tradeList);

        return tag;
    }
}
