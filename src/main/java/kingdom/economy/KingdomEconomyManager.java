/*
 * Runs the periodic economy of every kingdom and charges fixed prices for walls, a keep, roads and
 * soldiers. Economies are stored per kingdom id in one KingdomEconomySavedData on the overworld,
 * reached only through getData, which creates it on first use. processKingdom adds production from
 * population and from loaded villagers' professions, takes food and army upkeep, credits taxes and
 * adjusts prosperity. Each payFor method runs its canAfford check first and spends only if that
 * passes, and every path that writes ends with markDirty so the change is saved with the world.
 */
package kingdom.economy;

import java.util.UUID;

import kingdom.ModMain;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.saveddata.SavedData;

public final class KingdomEconomyManager {
    public static final int ECONOMY_INTERVAL = 20 * 60;

    /**
     * Treasury charged per soldier on each processKingdom pass, after that pass's taxes are
     * credited.
     */
    public static final int SOLDIER_TREASURY_UPKEEP = 3;
    /**
     * Food eaten per soldier on each pass, on top of one unit per villager.
     */
    public static final int SOLDIER_FOOD_UPKEEP = 2;

    /**
     * Supplies an empty instance when nothing is stored, and the load method when a saved entry
     * exists.
     */
    private static final SavedData.Factory<KingdomEconomySavedData> FACTORY =
            new SavedData.Factory<>(
                    KingdomEconomySavedData::new,
                    KingdomEconomySavedData::load
            );

    private KingdomEconomyManager() {
    }

    public static KingdomEconomySavedData getData(MinecraftServer server) {
        // Always the overworld's storage, whatever dimension a kingdom lies in, so kingdoms in
        // every dimension share one store.
        return server.overworld()
                .getDataStorage()
                .computeIfAbsent(FACTORY, KingdomEconomySavedData.DATA_NAME);
    }

    public static KingdomEconomy getEconomy(MinecraftServer server, Kingdom kingdom) {
        // A kingdom seen for the first time gets a fresh economy, which also marks the data dirty.
        return getData(server).getOrCreate(kingdom.getId());
    }

    public static void markDirty(MinecraftServer server) {
        getData(server).changed();
    }

    public static void processAllKingdoms(MinecraftServer server) {
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            processKingdom(server, kingdom);
        }
    }

    public static void processKingdom(MinecraftServer server, Kingdom kingdom) {
        KingdomEconomy economy = getEconomy(server, kingdom);
        // Null when the kingdom's dimension is not loaded; profession bonuses are then skipped and
        // only population-based production counts.
        ServerLevel level = server.getLevel(kingdom.getDimension());

        int population = kingdom.getPopulation();
        int soldiers = kingdom.getSoldierCount();

        // Base yield from headcount alone. Example with 7 villagers: food 14, wood max(1, 3) = 3,
        // stone max(1, 2) = 2, iron 7 / 6 = 1; with no villagers, wood and stone still yield 1
        // while food and iron yield 0.
        int foodProduction = population * 2;
        int woodProduction = Math.max(1, population / 2);
        int stoneProduction = Math.max(1, population / 3);
        int ironProduction = Math.max(0, population / 6);
        int professionTreasury = 0;

        if (level != null) {
            // Only ids that resolve to a loaded Villager count; unloaded or changed entities are
            // skipped, and professions not listed below add nothing.
            for (UUID villagerId : kingdom.getVillagers()) {
                Entity entity = level.getEntity(villagerId);
                if (!(entity instanceof Villager villager)) {
                    continue;
                }

                VillagerProfession profession = villager.getVillagerData().getProfession();

                if (profession == VillagerProfession.FARMER) {
                    foodProduction += 12;
                } else if (profession == VillagerProfession.FISHERMAN) {
                    foodProduction += 8;
                } else if (profession == VillagerProfession.BUTCHER) {
                    foodProduction += 6;
                } else if (profession == VillagerProfession.FLETCHER) {
                    woodProduction += 6;
                } else if (profession == VillagerProfession.MASON) {
                    stoneProduction += 10;
                } else if (profession == VillagerProfession.ARMORER) {
                    ironProduction += 5;
                } else if (profession == VillagerProfession.WEAPONSMITH) {
                    ironProduction += 6;
                } else if (profession == VillagerProfession.TOOLSMITH) {
                    ironProduction += 4;
                } else if (profession == VillagerProfession.LIBRARIAN) {
                    // Librarians and cartographers add coin to the taxes below rather than goods.
                    professionTreasury += 5;
                } else if (profession == VillagerProfession.CARTOGRAPHER) {
                    professionTreasury += 4;
                }
            }
        }

        // Production is added before upkeep is taken, so this pass's harvest can feed this pass's
        // population.
        economy.addResource(KingdomResource.FOOD, foodProduction);
        economy.addResource(KingdomResource.WOOD, woodProduction);
        economy.addResource(KingdomResource.STONE, stoneProduction);
        economy.addResource(KingdomResource.IRON, ironProduction);

        // Example: 7 villagers and 2 soldiers need 7 + 2 * 2 = 11 food; the spend's result picks
        // the prosperity change below.
        int foodRequired = population + soldiers * SOLDIER_FOOD_UPKEEP;
        boolean enoughFood = economy.spendResource(KingdomResource.FOOD, foodRequired);

        // Integer division: 7 villagers at a tax rate of 10 give 70 / 2 = 35, plus the profession
        // coin.
        int taxes = (population * economy.getTaxRate()) / 2;
        taxes += professionTreasury;

        // Credited before the army is paid, so this pass's taxes can fund its upkeep.
        economy.addTreasury(taxes);

        int armyCost = soldiers * SOLDIER_TREASURY_UPKEEP;
        boolean armyFunded = economy.spendTreasury(armyCost);

        // Only one outcome applies: a food shortfall costs 5 and outranks an unfunded army's 3;
        // otherwise prosperity rises 1, holds at a tax rate of 15 to 19 and falls 2 at 20 or more.
        if (!enoughFood) {
            economy.changeProsperity(-5);
        } else if (!armyFunded) {
            economy.changeProsperity(-3);
        } else {
            int prosperityGain = 1;

            if (economy.getTaxRate() >= 20) {
                prosperityGain = -2;
            } else if (economy.getTaxRate() >= 15) {
                prosperityGain = 0;
            }

            economy.changeProsperity(prosperityGain);
        }

        markDirty(server);

        ModMain.LOGGER.info(
                "[Civilization Expansion] Economy tick for {} | Treasury={} Food={} Wood={} Stone={} Iron={} Prosperity={}",
                kingdom.getName(),
                economy.getTreasury(),
                economy.getResource(KingdomResource.FOOD),
                economy.getResource(KingdomResource.WOOD),
                economy.getResource(KingdomResource.STONE),
                economy.getResource(KingdomResource.IRON),
                economy.getProsperity()
        );
    }

    /**
     * These thresholds must stay equal to the amounts payForWalls spends.
     */
    public static boolean canAffordWalls(MinecraftServer server, Kingdom kingdom) {
        KingdomEconomy economy = getEconomy(server, kingdom);

        return economy.getTreasury() >= 100
                && economy.canAfford(KingdomResource.STONE, 150)
                && economy.canAfford(KingdomResource.WOOD, 40);
    }

    /**
     * The spend results are not checked because canAffordWalls has just tested the same amounts.
     */
    public static boolean payForWalls(MinecraftServer server, Kingdom kingdom) {
        if (!canAffordWalls(server, kingdom)) {
            return false;
        }

        KingdomEconomy economy = getEconomy(server, kingdom);

        economy.spendTreasury(100);
        economy.spendResource(KingdomResource.STONE, 150);
        economy.spendResource(KingdomResource.WOOD, 40);

        markDirty(server);
        return true;
    }

    public static boolean canAffordKeep(MinecraftServer server, Kingdom kingdom) {
        KingdomEconomy economy = getEconomy(server, kingdom);

        return economy.getTreasury() >= 200
                && economy.canAfford(KingdomResource.STONE, 250)
                && economy.canAfford(KingdomResource.WOOD, 100);
    }

    /**
     * Same pattern as payForWalls with the keep's higher prices; the amounts must match
     * canAffordKeep.
     */
    public static boolean payForKeep(MinecraftServer server, Kingdom kingdom) {
        if (!canAffordKeep(server, kingdom)) {
            return false;
        }

        KingdomEconomy economy = getEconomy(server, kingdom);

        economy.spendTreasury(200);
        economy.spendResource(KingdomResource.STONE, 250);
        economy.spendResource(KingdomResource.WOOD, 100);

        markDirty(server);
        return true;
    }

    /**
     * Roads cost coin and stone only, no wood.
     */
    public static boolean canAffordRoads(MinecraftServer server, Kingdom kingdom) {
        KingdomEconomy economy = getEconomy(server, kingdom);

        return economy.getTreasury() >= 50
                && economy.canAfford(KingdomResource.STONE, 100);
    }

    public static boolean payForRoads(MinecraftServer server, Kingdom kingdom) {
        if (!canAffordRoads(server, kingdom)) {
            return false;
        }

        KingdomEconomy economy = getEconomy(server, kingdom);

        economy.spendTreasury(50);
        economy.spendResource(KingdomResource.STONE, 100);

        markDirty(server);
        return true;
    }

    /**
     * A soldier costs coin and iron; payForSoldier spends exactly these amounts.
     */
    public static boolean canAffordSoldier(MinecraftServer server, Kingdom kingdom) {
        KingdomEconomy economy = getEconomy(server, kingdom);

        return economy.getTreasury() >= 30
                && economy.canAfford(KingdomResource.IRON, 10);
    }

    public static boolean payForSoldier(MinecraftServer server, Kingdom kingdom) {
        if (!canAffordSoldier(server, kingdom)) {
            return false;
        }

        KingdomEconomy economy = getEconomy(server, kingdom);

        economy.spendTreasury(30);
        economy.spendResource(KingdomResource.IRON, 10);

        markDirty(server);
        return true;
    }
}
