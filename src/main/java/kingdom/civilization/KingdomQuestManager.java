/*
 * Gives each kingdom at most one growth quest at a time and rewards its completion. createQuest
 * records the current value of an economy measure as the starting value along with a target
 * increase. checkQuestCompletion, called from processKingdom, compares the live value with start
 * plus target. On success it pays a fixed reward, raises happiness and clears the quest, so quests
 * measure growth since creation, not absolute levels.
 */
package kingdom.civilization;

import java.util.Random;

import kingdom.economy.KingdomEconomy;
import kingdom.economy.KingdomEconomyManager;
import kingdom.economy.KingdomResource;
import kingdom.kingdom.Kingdom;

import net.minecraft.server.MinecraftServer;

public final class KingdomQuestManager {
    private static final Random RANDOM = new Random();

    private KingdomQuestManager() {
    }

    public static void createQuest(MinecraftServer server, Kingdom kingdom) {
        KingdomCivilizationData data = KingdomCivilizationManager.get(server, kingdom);

        // Keeps an active quest from being overwritten along with its starting value.
        if (data.getActiveQuest() != KingdomQuestType.NONE) {
            return;
        }

        KingdomEconomy economy = KingdomEconomyManager.getEconomy(server, kingdom);

        // NONE and DEFEND_KINGDOM are not in this pool, so createQuest never assigns them.
        KingdomQuestType[] quests = new KingdomQuestType[]{
                KingdomQuestType.GATHER_FOOD,
                KingdomQuestType.GATHER_IRON,
                KingdomQuestType.GROW_TREASURY,
                KingdomQuestType.BUILD_PROSPERITY
        };

        KingdomQuestType quest = quests[RANDOM.nextInt(quests.length)];

        switch (quest) {
            // Example: with 120 food at creation and target 200, the quest completes once food
            // reaches 320.
            case GATHER_FOOD -> data.setQuest(quest, economy.getResource(KingdomResource.FOOD), 200);
            case GATHER_IRON -> data.setQuest(quest, economy.getResource(KingdomResource.IRON), 75);
            case GROW_TREASURY -> data.setQuest(quest, economy.getTreasury(), 250);
            // Prosperity is snapshotted like the resources; 40 at creation means the quest
            // completes at 55.
            case BUILD_PROSPERITY -> data.setQuest(quest, economy.getProsperity(), 15);
        }

        data.addHistory("A new quest began: " + quest.getDisplayName());
        KingdomCivilizationManager.markDirty(server);
    }

    public static void checkQuestCompletion(MinecraftServer server, Kingdom kingdom) {
        KingdomCivilizationData data = KingdomCivilizationManager.get(server, kingdom);
        KingdomQuestType quest = data.getActiveQuest();

        if (quest == KingdomQuestType.NONE) {
            return;
        }

        KingdomEconomy economy = KingdomEconomyManager.getEconomy(server, kingdom);

        boolean complete = switch (quest) {
            case GATHER_FOOD -> economy.getResource(KingdomResource.FOOD)
                    >= data.getQuestStartingValue() + data.getQuestTarget();

            case GATHER_IRON -> economy.getResource(KingdomResource.IRON)
                    >= data.getQuestStartingValue() + data.getQuestTarget();

            case GROW_TREASURY -> economy.getTreasury()
                    >= data.getQuestStartingValue() + data.getQuestTarget();

            case BUILD_PROSPERITY -> economy.getProsperity()
                    >= data.getQuestStartingValue() + data.getQuestTarget();

            // NONE has already returned above; this branch returns false for DEFEND_KINGDOM.
            default -> false;
        };

        if (!complete) {
            return;
        }

        // The reward is the same for every quest type.
        economy.addTreasury(100);
        economy.addResource(KingdomResource.EMERALDS, 10);
        data.changeHappiness(10);

        data.addHistory("Completed quest: " + quest.getDisplayName());
        // Cleared after the history entry is written, which still uses the quest's name; the tick
        // handler can then assign a new quest.
        data.clearQuest();

        // Both the economy and the civilization record changed, so both storages are flagged.
        KingdomEconomyManager.markDirty(server);
        KingdomCivilizationManager.markDirty(server);
    }
}
