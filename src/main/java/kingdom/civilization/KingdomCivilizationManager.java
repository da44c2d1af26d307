/*
 * Runs the periodic civilization simulation for each kingdom, keeping all per-kingdom state in one
 * saved-data object in overworld storage. get lazily assigns a random trait. processKingdom turns
 * economy figures into a happiness change, turns the resulting happiness into an unrest change,
 * then advances or rolls a random event. It then checks quests and rebellion, so those checks see
 * this run's values. Every change to the records must be followed by markDirty for it to be
 * persisted.
 */
package kingdom.civilization;

import java.util.Random;

import kingdom.ModMain;
import kingdom.economy.KingdomEconomy;
import kingdom.economy.KingdomEconomyManager;
import kingdom.economy.KingdomResource;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class KingdomCivilizationManager {
    /**
     * Unseeded and shared by trait and event picks, so the outcomes differ between runs.
     */
    private static final Random RANDOM = new Random();

    /**
     * Pairs the no-argument constructor, used when nothing is stored yet, with load, used to read
     * saved NBT; computeIfAbsent chooses between them.
     */
    private static final SavedData.Factory<KingdomCivilizationSavedData> FACTORY = new SavedData.Factory<>(
            KingdomCivilizationSavedData::new,
            KingdomCivilizationSavedData::load
    );

    private KingdomCivilizationManager() {
    }

    /**
     * Always reads overworld storage, so kingdoms in every dimension share one record set; the
     * first call creates and registers the data, and later calls return that same instance.
     */
    public static KingdomCivilizationSavedData getData(MinecraftServer server) {
        return server.overworld()
                .getDataStorage()
                .computeIfAbsent(FACTORY, KingdomCivilizationSavedData.DATA_NAME);
    }

    /**
     * Fills in a trait whenever it is null, so callers going through this method always see a
     * non-null trait.
     */
    public static KingdomCivilizationData get(MinecraftServer server, Kingdom kingdom) {
        KingdomCivilizationData data = getData(server).getOrCreate(kingdom.getId());

        if (data.getTrait() == null) {
            data.setTrait(KingdomTrait.random(RANDOM));
            data.addHistory("The kingdom developed a " + data.getTrait().getDisplayName() + " identity.");
            markDirty(server);
        }

        return data;
    }

    /**
     * Without this flag the storage may skip writing the data on the next save, so changes made
     * through the returned records would be lost.
     */
    public static void markDirty(MinecraftServer server) {
        getData(server).setDirty();
    }

    public static void processAll(MinecraftServer server) {
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            processKingdom(server, kingdom);
        }
    }

    /**
     * Example: prosperity 75 gives +2, food 50 with population 30 gives −4 (50 < 60), tax 10 gives
     * nothing and an unconquered kingdom gives nothing, so happiness changes by −2.
     */
    public static void processKingdom(MinecraftServer server, Kingdom kingdom) {
        KingdomCivilizationData data = get(server, kingdom);
        KingdomEconomy economy = KingdomEconomyManager.getEconomy(server, kingdom);

        int happinessChange = 0;

        // Prosperity from 31 to 69 leaves happiness unchanged.
        if (economy.getProsperity() >= 70) {
            happinessChange += 2;
        } else if (economy.getProsperity() <= 30) {
            happinessChange -= 2;
        }

        if (economy.getResource(KingdomResource.FOOD) < kingdom.getPopulation() * 2) {
            happinessChange -= 4;
        }

        // Tax rates from 9 to 19 add nothing.
        if (economy.getTaxRate() >= 20) {
            happinessChange -= 3;
        } else if (economy.getTaxRate() <= 8) {
            happinessChange += 1;
        }

        if (kingdom.isConquered()) {
            happinessChange -= 3;
        }

        data.changeHappiness(happinessChange);

        // Reads happiness after this run's change has been applied; happiness from 41 to 69 leaves
        // unrest as it is.
        if (data.getHappiness() <= 20) {
            data.changeUnrest(5);
        } else if (data.getHappiness() <= 40) {
            data.changeUnrest(2);
        } else if (data.getHappiness() >= 70) {
            data.changeUnrest(-3);
        }

        // A new event is only rolled on runs where none is active; nextInt(100) < 8 gives an 8 in
        // 100 chance.
        if (data.getActiveEvent() != KingdomRandomEvent.NONE) {
            // The running event is advanced by CHECK_INTERVAL, the number of ticks between runs.
            data.tickEvent(KingdomCivilizationTickHandler.CHECK_INTERVAL);
        } else if (RANDOM.nextInt(100) < 8) {
            startRandomEvent(server, kingdom, data, economy);
        }

        KingdomQuestManager.checkQuestCompletion(server, kingdom);
        KingdomRebellionManager.checkRebellion(server, kingdom);
        // Also covers the happiness and unrest changes above and those made by startRandomEvent.
        markDirty(server);
    }

    private static void startRandomEvent(
            MinecraftServer server,
            Kingdom kingdom,
            KingdomCivilizationData data,
            KingdomEconomy economy
    ) {
        // NONE is left out, so the chosen event is always a real one, with each of the eight
        // equally likely.
        KingdomRandomEvent[] possible = new KingdomRandomEvent[]{
                KingdomRandomEvent.HARVEST_BOOM,
                KingdomRandomEvent.FAMINE,
                KingdomRandomEvent.TRADE_BOOM,
                KingdomRandomEvent.IRON_DISCOVERY,
                KingdomRandomEvent.FESTIVAL,
                KingdomRandomEvent.BANDIT_ATTACK,
                KingdomRandomEvent.MIGRATION,
                KingdomRandomEvent.CIVIL_UNREST
        };

        KingdomRandomEvent event = possible[RANDOM.nextInt(possible.length)];
        // 2400 is twice CHECK_INTERVAL, the amount each later run passes to tickEvent.
        data.setActiveEvent(event, 2400);

        switch (event) {
            case HARVEST_BOOM:
                economy.addResource(KingdomResource.FOOD, 200);
                data.changeHappiness(8);
                break;

            case FAMINE:
                // Min caps the loss at the current stock; with 90 food, 90 is spent.
                economy.spendResource(KingdomResource.FOOD, Math.min(150, economy.getResource(KingdomResource.FOOD)));
                data.changeHappiness(-12);
                data.changeUnrest(8);
                break;

            case TRADE_BOOM:
                economy.addTreasury(150);
                economy.addResource(KingdomResource.EMERALDS, 15);
                data.changeHappiness(5);
                break;

            case IRON_DISCOVERY:
                economy.addResource(KingdomResource.IRON, 100);
                break;

            case FESTIVAL:
                // As with the famine, spending never exceeds the current treasury.
                economy.spendTreasury(Math.min(50, economy.getTreasury()));
                data.changeHappiness(15);
                break;

            case BANDIT_ATTACK:
                economy.spendTreasury(Math.min(100, economy.getTreasury()));
                data.changeHappiness(-6);
                break;

            case MIGRATION:
                data.changeHappiness(4);
                break;

            case CIVIL_UNREST:
                data.changeHappiness(-10);
                data.changeUnrest(15);
                break;
        }

        // The economy was changed directly, so its own storage is flagged here; the civilization
        // record is flagged by processKingdom after it returns.
        KingdomEconomyManager.markDirty(server);
        data.addHistory("Event: " + event.getDisplayName());

        ModMain.LOGGER.info(
                "[Civilization Expansion] {} experienced event {}.",
                kingdom.getName(),
                event.getDisplayName()
        );
    }
}
