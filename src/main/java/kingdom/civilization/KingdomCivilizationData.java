/*
 * Holds the civilization state of one kingdom: trait, happiness, unrest, a timed random event, a
 * quest with start value and target, a rebellion flag and a capped chronicle. It converts this
 * state to and from an NBT CompoundTag. Setters clamp happiness and unrest to 0–100 and turn a
 * null event or quest into NONE. tickEvent counts the event down to expiry. save and load use the
 * same keys, and load falls back on unknown enum names.
 */
package kingdom.civilization;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class KingdomCivilizationData {

    private final UUID kingdomId;

    /**
     * Stays null until setTrait is called. save then writes no Trait key, and load leaves it null.
     */
    private KingdomTrait trait;

    /**
     * Starts at 60 and is kept within 0–100 by setHappiness, which load also uses.
     */
    private int happiness;

    private int unrest;

    private KingdomRandomEvent activeEvent;

    private int eventTicksRemaining;

    private KingdomQuestType activeQuest;

    /**
     * The quest start value and target are stored exactly as given, with no clamping or checks
     * against each other.
     */
    private int questTarget;

    private int questStartingValue;

    private boolean rebellionActive;

    /**
     * Entries are kept oldest first; addHistory trims the list to the newest 50.
     */
    private final List<String> history = new ArrayList<>();

    public KingdomCivilizationData(UUID kingdomId) {
        this.kingdomId = kingdomId;
        this.trait = null;
        this.happiness = 60;
        this.unrest = 0;
        this.activeEvent = KingdomRandomEvent.NONE;
        this.eventTicksRemaining = 0;
        this.activeQuest = KingdomQuestType.NONE;
        this.questTarget = 0;
        this.questStartingValue = 0;
        this.rebellionActive = false;
    }

    public UUID getKingdomId() {
        return kingdomId;
    }

    public KingdomTrait getTrait() {
        return trait;
    }

    public void setTrait(KingdomTrait trait) {
        this.trait = trait;
    }

    public int getHappiness() {
        return happiness;
    }

    public void setHappiness(int happiness) {
        // Example: 95 raised by 10 gives 105, which is stored as 100; any negative value is stored
        // as 0.
        this.happiness = Math.max(0, Math.min(100, happiness));
    }

    public void changeHappiness(int amount) {
        // Goes through setHappiness so the clamp applies to every change; for example, 5 lowered
        // by 20 gives 0.
        setHappiness(this.happiness + amount);
    }

    public int getUnrest() {
        return unrest;
    }

    public void setUnrest(int unrest) {
        this.unrest = Math.max(0, Math.min(100, unrest));
    }

    public void changeUnrest(int amount) {
        setUnrest(this.unrest + amount);
    }

    public KingdomRandomEvent getActiveEvent() {
        return activeEvent;
    }

    public void setActiveEvent(KingdomRandomEvent event, int ticks) {
        this.activeEvent = event == null ? KingdomRandomEvent.NONE : event;
        // A negative duration is stored as 0, so the next tickEvent clears the event.
        this.eventTicksRemaining = Math.max(0, ticks);
    }

    public int getEventTicksRemaining() {
        return eventTicksRemaining;
    }

    /**
     * Takes off the game ticks passed since the last call before the check, so an event ends on
     * the first call that reaches its duration. An event set with 0 ticks stays until the next
     * call.
     */
    public void tickEvent(int ticks) {
        if (eventTicksRemaining > 0) {
            eventTicksRemaining = Math.max(0, eventTicksRemaining - ticks);
        }
        if (eventTicksRemaining <= 0) {
            activeEvent = KingdomRandomEvent.NONE;
        }
    }

    public KingdomQuestType getActiveQuest() {
        return activeQuest;
    }

    /**
     * A null quest becomes NONE, but the start value and target are stored as given even then;
     * clearQuest resets all three.
     */
    public void setQuest(KingdomQuestType quest, int startingValue, int target) {
        this.activeQuest = quest == null ? KingdomQuestType.NONE : quest;
        this.questStartingValue = startingValue;
        this.questTarget = target;
    }

    public int getQuestTarget() {
        return questTarget;
    }

    public int getQuestStartingValue() {
        return questStartingValue;
    }

    public void clearQuest() {
        this.activeQuest = KingdomQuestType.NONE;
        this.questTarget = 0;
        this.questStartingValue = 0;
    }

    public boolean isRebellionActive() {
        return rebellionActive;
    }

    public void setRebellionActive(boolean rebellionActive) {
        this.rebellionActive = rebellionActive;
    }

    public List<String> getHistory() {
        // Returns an unmodifiable copy, so callers cannot alter the stored chronicle.
        return List.copyOf(history);
    }

    public void addHistory(String entry) {
        if (entry == null || entry.isBlank()) {
            return;
        }
        history.add(entry);
        // Drops the oldest entries from the front until 50 remain; the 51st entry added removes
        // entry 0.
        while (history.size() > 50) {
            history.remove(0);
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("KingdomId", kingdomId);
        // No Trait key is written while the trait is unset, which load treats as null.
        if (trait != null) {
            tag.putString("Trait", trait.name());
        }
        tag.putInt("Happiness", happiness);
        tag.putInt("Unrest", unrest);
        tag.putString("ActiveEvent", activeEvent.name());
        tag.putInt("EventTicks", eventTicksRemaining);
        tag.putString("ActiveQuest", activeQuest.name());
        tag.putInt("QuestTarget", questTarget);
        tag.putInt("QuestStartingValue", questStartingValue);
        tag.putBoolean("RebellionActive", rebellionActive);

        ListTag historyTag = new ListTag();
        for (String entry : history) {
            historyTag.add(StringTag.valueOf(entry));
        }
        tag.put("History", historyTag);
        return tag;
    }

    public static KingdomCivilizationData load(CompoundTag tag) {
        KingdomCivilizationData data = new KingdomCivilizationData(tag.getUUID("KingdomId"));
        if (tag.contains("Trait")) {
            try {
                // An unrecognised name is ignored and the trait stays null.
                data.trait = KingdomTrait.valueOf(tag.getString("Trait"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // The setters re-clamp stored values to 0–100, and a missing key reads as 0.
        data.setHappiness(tag.getInt("Happiness"));
        data.setUnrest(tag.getInt("Unrest"));
        try {
            // An unrecognised event name falls back to NONE instead of failing the load; the quest
            // below is handled the same way.
            data.activeEvent = KingdomRandomEvent.valueOf(tag.getString("ActiveEvent"));
        } catch (IllegalArgumentException ignored) {
            data.activeEvent = KingdomRandomEvent.NONE;
        }
        // Read as stored, without the clamp to 0 that setActiveEvent applies.
        data.eventTicksRemaining = tag.getInt("EventTicks");
        try {
            data.activeQuest = KingdomQuestType.valueOf(tag.getString("ActiveQuest"));
        } catch (IllegalArgumentException ignored) {
            data.activeQuest = KingdomQuestType.NONE;
        }
        data.questTarget = tag.getInt("QuestTarget");
        data.questStartingValue = tag.getInt("QuestStartingValue");
        data.rebellionActive = tag.getBoolean("RebellionActive");

        // Only string elements are read, and a list of another element type reads as empty. The
        // 50-entry cap is not applied here, only on the next addHistory.
        ListTag historyTag = tag.getList("History", Tag.TAG_STRING);
        for (int i = 0; i < historyTag.size(); i++) {
            data.history.add(historyTag.getString(i));
        }
        return data;
    }
}
