/*
 * Simulates a periodic strategic economy for each kingdom: it snapshots stockpiles, adds
 * production based on citizen roles and buildings, scaled by a configured percent and capped by
 * storage capacity, then draws food, construction materials and campaign supplies while recording
 * shortage flags. The net change per resource is stored on the kingdom and returned with a supply
 * score, and the next cycle is scheduled one interval ahead plus a per-kingdom stagger. The supply
 * score and military readiness read current stockpiles together with the shortage flags from the
 * latest cycle. runAll runs a cycle for each kingdom, and the commands call in for single cycles
 * and status values.
 */
package kingdom.resources;

import java.util.EnumMap;

import kingdom.ModMain;
import kingdom.citizen.KingdomCitizenRole;
import kingdom.config.KingdomResourceConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.world.KingdomBuildingType;

import net.minecraft.server.MinecraftServer;

/**
 * Runs periodic strategic resource cycles.
 */
public final class KingdomResourceManager {
    private KingdomResourceManager() {
    }

    /**
     * Order matters: the snapshot must precede any change so deltas are net, production precedes
     * consumption so this cycle's output can cover this cycle's demand, and shortage flags are set
     * before the supply score is computed, since the score subtracts for them.
     */
    public static KingdomResourceCycleResult runResourceCycle(MinecraftServer server,
                                                              Kingdom kingdom,
                                                              long gameTime) {
        if (server == null || kingdom == null) {
            return KingdomResourceCycleResult.failure("A valid server and kingdom are required.");
        }

        EnumMap<KingdomResourceType, Integer> before = new EnumMap<>(KingdomResourceType.class);
        for (KingdomResourceType type : KingdomResourceType.values()) {
            before.put(type, kingdom.getResourceAmount(type));
        }

        int farmers = kingdom.getCitizenRoleCount(KingdomCitizenRole.FARMER);
        int builders = kingdom.getCitizenRoleCount(KingdomCitizenRole.BUILDER);
        int blacksmiths = kingdom.getCitizenRoleCount(KingdomCitizenRole.BLACKSMITH);
        int merchants = kingdom.getCitizenRoleCount(KingdomCitizenRole.MERCHANT);
        int healers = kingdom.getCitizenRoleCount(KingdomCitizenRole.HEALER);
        int workers = kingdom.getCitizenRoleCount(KingdomCitizenRole.WORKER);
        int scholars = kingdom.getCitizenRoleCount(KingdomCitizenRole.SCHOLAR);

        // Conquered kingdoms produce at 60% of the configured rate, with integer division: 100
        // becomes 60, 75 becomes 45.
        int productionPercent = KingdomResourceConfig.PRODUCTION_MULTIPLIER_PERCENT.get();
        if (kingdom.isConquered()) {
            productionPercent = productionPercent * 60 / 100;
        }

        // Example food output with 2 farmers, 3 workers, a farm and 100%: 4 + 20 + 3 + 16 = 43 per
        // cycle, before the capacity cap.
        produce(kingdom, KingdomResourceType.FOOD,
                scale(4 + farmers * 10 + workers + buildingBonus(kingdom, "FARM", 16), productionPercent));
        produce(kingdom, KingdomResourceType.WOOD,
                scale(3 + workers * 2 + builders * 2 + buildingBonus(kingdom, "WAREHOUSE", 4), productionPercent));
        produce(kingdom, KingdomResourceType.STONE,
                scale(2 + workers + builders * 2 + buildingBonus(kingdom, "KEEP", 2), productionPercent));
        produce(kingdom, KingdomResourceType.IRON,
                scale(blacksmiths * 2 + buildingBonus(kingdom, "BLACKSMITH", 4), productionPercent));
        // Builders add tools only in groups of three, because of integer division: 5 builders add
        // 1.
        produce(kingdom, KingdomResourceType.TOOLS,
                scale(blacksmiths + builders / 3 + buildingBonus(kingdom, "BLACKSMITH", 2), productionPercent));
        produce(kingdom, KingdomResourceType.WEAPONS,
                scale(blacksmiths / 2 + buildingBonus(kingdom, "BARRACKS", 2), productionPercent));
        produce(kingdom, KingdomResourceType.MEDICINE,
                scale(healers * 2 + buildingBonus(kingdom, "TEMPLE", 2), productionPercent));
        produce(kingdom, KingdomResourceType.LUXURIES,
                scale(merchants * 2 + scholars / 2 + buildingBonus(kingdom, "MARKET", 6), productionPercent));

        // Population food is drawn first and alone decides the food-shortage flag; campaign food
        // drawn later only affects the military flag.
        int foodDemand = kingdom.getPopulation() * KingdomResourceConfig.FOOD_PER_CITIZEN.get()
                + kingdom.getSoldierCount() * KingdomResourceConfig.EXTRA_FOOD_PER_SOLDIER.get();
        int missingFood = consumeRequired(kingdom, KingdomResourceType.FOOD, foodDemand);

        boolean constructionShortage = false;
        // The |= operator always evaluates its right side, so all three materials are drawn even
        // after the first one falls short.
        if (kingdom.getActiveConstructionProject() != null) {
            constructionShortage |= consumeRequired(kingdom, KingdomResourceType.WOOD, 3) > 0;
            constructionShortage |= consumeRequired(kingdom, KingdomResourceType.STONE, 3) > 0;
            constructionShortage |= consumeRequired(kingdom, KingdomResourceType.TOOLS, 1) > 0;
        }

        int activeCampaigns = kingdom.getActiveCampaignCount();
        boolean militaryShortage = false;
        if (activeCampaigns > 0) {
            militaryShortage |= consumeRequired(kingdom, KingdomResourceType.FOOD, activeCampaigns * 4) > 0;
            militaryShortage |= consumeRequired(kingdom, KingdomResourceType.WEAPONS, activeCampaigns) > 0;
            militaryShortage |= consumeRequired(kingdom, KingdomResourceType.MEDICINE, activeCampaigns) > 0;
        }

        // A stockpile below what the current soldiers need also counts as a military supply shortage.
        int desiredWeapons = Math.max(0, (kingdom.getSoldierCount() + 1) / 2);
        // Example with 7 soldiers: weapons wanted (7+1)/2 = 4, medicine wanted max(1, 1) = 1; with
        // no soldiers both are 0 and neither can flag a shortage.
        int desiredMedicine = kingdom.getSoldierCount() <= 0
                ? 0
                : Math.max(1, kingdom.getSoldierCount() / 5);
        militaryShortage |= kingdom.getResourceAmount(KingdomResourceType.WEAPONS) < desiredWeapons;
        militaryShortage |= kingdom.getResourceAmount(KingdomResourceType.MEDICINE) < desiredMedicine;

        kingdom.setResourceShortages(missingFood > 0, constructionShortage, militaryShortage);

        EnumMap<KingdomResourceType, Integer> deltas = new EnumMap<>(KingdomResourceType.class);
        for (KingdomResourceType type : KingdomResourceType.values()) {
            int delta = kingdom.getResourceAmount(type) - before.getOrDefault(type, 0);
            deltas.put(type, delta);
            kingdom.setLastResourceDelta(type, delta);
        }

        // The stagger spreads kingdoms apart: an interval of 24000 gives modulus min(1200, 2400) =
        // 1200, so the stagger is 0..1199. floorMod keeps it non-negative for negative hash codes,
        // and an interval under 10 gives modulus 1 and no stagger.
        long interval = KingdomResourceConfig.RESOURCE_CYCLE_INTERVAL_TICKS.get();
        long stagger = Math.floorMod(kingdom.getId().hashCode(), (int) Math.max(
                1L, Math.min(1200L, interval / 10L)));
        kingdom.recordResourceCycle(gameTime + interval + stagger);

        int supplyScore = calculateSupplyScore(kingdom);
        KingdomManager.markDirty(server);

        if (KingdomResourceConfig.LOG_RESOURCE_CYCLES.get()) {
            ModMain.LOGGER.info(
                    "[Civilization Expansion] Resource cycle for {}: supply={}, foodShortage={}, constructionShortage={}, militaryShortage={}, deltas={}",
                    kingdom.getName(),
                    supplyScore,
                    kingdom.hasFoodShortage(),
                    kingdom.hasConstructionMaterialShortage(),
                    kingdom.hasMilitarySupplyShortage(),
                    deltas);
        }

        String message = "Resource cycle completed for " + kingdom.getName()
                + " with supply score " + supplyScore + ".";
        return new KingdomResourceCycleResult(true, message, deltas, supplyScore);
    }

    /**
     * One game time is read for all kingdoms so they share the same scheduling base; only
     * successful cycles are counted.
     */
    public static int runAll(MinecraftServer server) {
        if (server == null) {
            return 0;
        }
        int processed = 0;
        long gameTime = server.overworld().getGameTime();
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            KingdomResourceCycleResult result = runResourceCycle(server, kingdom, gameTime);
            if (result.success()) {
                processed++;
            }
        }
        return processed;
    }

    /**
     * The shared base uses long arithmetic so a large population times per-citizen storage cannot
     * overflow int. Example with base 500 and 10 citizens at 50 each plus a keep: 1250 for food,
     * wood and stone, 625 for iron, 416 for tools and the other crafted goods.
     */
    public static int calculateStorageCapacity(Kingdom kingdom, KingdomResourceType type) {
        if (kingdom == null || type == null) {
            return 0;
        }
        long common = KingdomResourceConfig.BASE_STORAGE_CAPACITY.get()
                + (long) kingdom.getPopulation() * KingdomResourceConfig.STORAGE_PER_CITIZEN.get();
        if (kingdom.hasKeepBuilt()) {
            common += 250;
        }
        if (hasBuildingNamed(kingdom, "WAREHOUSE")) {
            common += 750;
        }
        if (hasBuildingNamed(kingdom, "MARKET")) {
            common += 150;
        }

        // The switch has no default, so adding a resource type without a case here stops
        // compilation.
        long capacity = switch (type) {
            case FOOD, WOOD, STONE -> common;
            case IRON -> Math.max(100, common / 2);
            case TOOLS, WEAPONS, MEDICINE, LUXURIES -> Math.max(64, common / 3);
        };
        return (int) Math.min(1_000_000L, Math.max(0L, capacity));
    }

    /**
     * Weighted coverage of needs, 45% food, 25% weapons, 15% medicine, 15% tools, each term
     * rounded down. Example with 10 citizens and 4 soldiers: food 24 of 48 gives 22, weapons 4 of
     * 4 gives 25, medicine 1 of 2 gives 7, tools 5 of 2 gives 15, total 69 before shortage
     * penalties.
     */
    public static int calculateSupplyScore(Kingdom kingdom) {
        if (kingdom == null) {
            return 0;
        }
        int population = kingdom.getPopulation();
        int soldiers = kingdom.getSoldierCount();
        int foodNeed = Math.max(1, population * 4 + soldiers * 2);
        int weaponNeed = Math.max(1, soldiers);
        int medicineNeed = Math.max(1, soldiers / 3 + 1);
        int toolNeed = Math.max(1, kingdom.getActiveConstructionProject() == null ? 2 : 8);

        int foodScore = coverage(kingdom.getResourceAmount(KingdomResourceType.FOOD), foodNeed);
        // Without soldiers, weapons and medicine count as fully covered.
        int weaponScore = soldiers == 0 ? 100
                : coverage(kingdom.getResourceAmount(KingdomResourceType.WEAPONS), weaponNeed);
        int medicineScore = soldiers == 0 ? 100
                : coverage(kingdom.getResourceAmount(KingdomResourceType.MEDICINE), medicineNeed);
        int toolScore = coverage(kingdom.getResourceAmount(KingdomResourceType.TOOLS), toolNeed);
        int score = foodScore * 45 / 100
                + weaponScore * 25 / 100
                + medicineScore * 15 / 100
                + toolScore * 15 / 100;
        if (kingdom.hasFoodShortage()) {
            score -= 25;
        }
        if (kingdom.hasConstructionMaterialShortage()) {
            score -= 10;
        }
        if (kingdom.hasMilitarySupplyShortage()) {
            score -= 20;
        }
        return clamp(score, 0, 100);
    }

    /**
     * Maps a score of 60 to 0 and rescales by two thirds, rounded: 90 gives +20, 69 gives +6, 0
     * gives -40. Shortage penalties then apply before clamping to -40..+20.
     */
    public static int getMilitaryReadinessModifier(Kingdom kingdom) {
        if (kingdom == null) {
            return -40;
        }
        int score = calculateSupplyScore(kingdom);
        int modifier = Math.round((score - 60) * 0.6666667F);
        if (kingdom.hasMilitarySupplyShortage()) {
            modifier -= 10;
        }
        if (kingdom.hasFoodShortage()) {
            modifier -= 8;
        }
        return clamp(modifier, -40, 20);
    }

    /**
     * Returns whatever the kingdom's repairResourceState reports, or 0 for a null kingdom.
     */
    public static int repairKingdom(Kingdom kingdom) {
        return kingdom == null ? 0 : kingdom.repairResourceState();
    }

    public static void resetStockpile(Kingdom kingdom) {
        if (kingdom != null) {
            kingdom.resetResourceState();
        }
    }

    /**
     * Production never raises a stock past capacity; an amount already above capacity is lowered
     * to it by any positive production.
     */
    private static void produce(Kingdom kingdom, KingdomResourceType type, int amount) {
        if (amount <= 0) {
            return;
        }
        int capacity = calculateStorageCapacity(kingdom, type);
        int current = kingdom.getResourceAmount(type);
        kingdom.setResourceAmount(type, Math.min(capacity, current + amount));
    }

    /**
     * Returns the shortfall rather than what was taken: requesting 10 when consumeResource takes 6
     * returns 4.
     */
    private static int consumeRequired(Kingdom kingdom, KingdomResourceType type, int requested) {
        if (requested <= 0) {
            return 0;
        }
        int consumed = kingdom.consumeResource(type, requested);
        return Math.max(0, requested - consumed);
    }

    private static int buildingBonus(Kingdom kingdom, String buildingName, int bonus) {
        return hasBuildingNamed(kingdom, buildingName) ? bonus : 0;
    }

    /**
     * Matches building constant names case-insensitively as strings, so a renamed building
     * constant makes this return false without any error.
     */
    private static boolean hasBuildingNamed(Kingdom kingdom, String buildingName) {
        if (kingdom == null || buildingName == null) {
            return false;
        }
        for (KingdomBuildingType type : kingdom.getBuildings()) {
            if (type != null && type.name().equalsIgnoreCase(buildingName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds up: value 7 at 60% gives (420 + 99) / 100 = 5, so any positive value at a positive
     * percent yields at least 1. The long product avoids int overflow before the result is capped
     * at Integer.MAX_VALUE.
     */
    private static int scale(int value, int percent) {
        if (value <= 0 || percent <= 0) {
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, ((long) value * percent + 99L) / 100L);
    }

    /**
     * Percent of need covered, capped at 100: 24 of 48 gives 50, and a negative amount clamps to
     * 0.
     */
    private static int coverage(int amount, int need) {
        if (need <= 0) {
            return 100;
        }
        return clamp((int) Math.min(100L, amount * 100L / need), 0, 100);
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
