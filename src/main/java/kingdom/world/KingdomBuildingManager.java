/*
 * Decides whether a kingdom may gain a building, places it through the matching builder class and
 * charges its cost. checkKingdom picks at most one missing, level-unlocked, affordable type in
 * enum order and calls build. build checks ownership, level, dimension and cost before any block
 * is placed, and pays only after the builder succeeds. Costs are written twice, as thresholds in
 * canAfford and as deductions in pay, so the two must change together.
 */
package kingdom.world;

import kingdom.ModMain;
import kingdom.economy.KingdomEconomy;
import kingdom.economy.KingdomEconomyManager;
import kingdom.economy.KingdomResource;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class KingdomBuildingManager {
    private KingdomBuildingManager() {}

    /**
     * Automatically tries to construct the next available building for this kingdom.
     * At most one building is attempted per call.
     */
    public static void checkKingdom(MinecraftServer server, Kingdom kingdom) {
        // Conquered kingdoms never build automatically.
        if (kingdom == null || kingdom.isConquered()) return;

        // Types earlier in the enum are tried first; unaffordable ones are skipped, so a later,
        // cheaper type can still be chosen.
        for (KingdomBuildingType type : KingdomBuildingType.values()) {
            if (kingdom.hasBuilding(type)) continue;
            if (!kingdom.isAtLeastLevel(type.getRequiredLevel())) continue;
            if (!canAfford(server, kingdom, type)) continue;

            // The result is ignored and the method returns either way, so a failed placement ends
            // this call without trying another type.
            build(server, kingdom, type, true);
            return;
        }
    }

    public static boolean build(MinecraftServer server, Kingdom kingdom, KingdomBuildingType type, boolean chargeResources) {
        // Rejects a type the kingdom already has, so this method builds each type at most once.
        if (kingdom == null || type == null || kingdom.hasBuilding(type)) return false;
        if (!kingdom.isAtLeastLevel(type.getRequiredLevel())) return false;

        // The structure goes into the kingdom's own dimension; getLevel returns null for a
        // dimension the server does not have loaded.
        ServerLevel level = server.getLevel(kingdom.getDimension());
        if (level == null) return false;

        // Checked before the builder runs so a kingdom that cannot pay gets no blocks; the free
        // path skips this check entirely.
        if (chargeResources && !canAfford(server, kingdom, type)) return false;

        // A switch expression over the enum must cover every constant, so a new type will not
        // compile until it has a case here and in canAfford.
        boolean success = switch (type) {
            case FARM -> KingdomFarmBuilder.build(level, kingdom);
            case MARKET -> KingdomMarketBuilder.build(level, kingdom);
            case WATCHTOWER -> KingdomWatchtowerBuilder.build(level, kingdom);
            case BARRACKS -> KingdomBarracksBuilder.build(level, kingdom);
            case BLACKSMITH -> KingdomBlacksmithBuilder.build(level, kingdom);
            case STABLE -> KingdomStableBuilder.build(level, kingdom);
            case CAPITAL_HALL -> KingdomCapitalBuilder.build(level, kingdom);
        };

        // Payment happens only after success, so a missing site costs nothing.
        if (!success) return false;

        if (chargeResources) {
            // pay makes no checks of its own and relies on the canAfford call above.
            pay(server, kingdom, type);
        }

        // Flags kingdom data for saving.
        KingdomManager.markDirty(server);
        ModMain.LOGGER.info("[Civilization Expansion] {} constructed {}.", kingdom.getName(), type.getDisplayName());
        return true;
    }

    /**
     * Each case requires the treasury and every listed resource to meet the cost. Example:
     * BARRACKS passes only with a treasury of at least 200, plus wood 100, stone 75 and iron 20.
     * These numbers must match pay.
     */
    public static boolean canAfford(MinecraftServer server, Kingdom kingdom, KingdomBuildingType type) {
        KingdomEconomy economy = KingdomEconomyManager.getEconomy(server, kingdom);

        return switch (type) {
            case FARM -> economy.getTreasury() >= 40 && economy.canAfford(KingdomResource.WOOD, 25);
            case MARKET -> economy.getTreasury() >= 100 && economy.canAfford(KingdomResource.WOOD, 50) && economy.canAfford(KingdomResource.STONE, 25);
            case WATCHTOWER -> economy.getTreasury() >= 100 && economy.canAfford(KingdomResource.STONE, 100);
            case BARRACKS -> economy.getTreasury() >= 200 && economy.canAfford(KingdomResource.WOOD, 100) && economy.canAfford(KingdomResource.STONE, 75) && economy.canAfford(KingdomResource.IRON, 20);
            case BLACKSMITH -> economy.getTreasury() >= 180 && economy.canAfford(KingdomResource.STONE, 100) && economy.canAfford(KingdomResource.IRON, 40);
            case STABLE -> economy.getTreasury() >= 250 && economy.canAfford(KingdomResource.WOOD, 150) && economy.canAfford(KingdomResource.FOOD, 100);
            case CAPITAL_HALL -> economy.getTreasury() >= 750 && economy.canAfford(KingdomResource.STONE, 400) && economy.canAfford(KingdomResource.WOOD, 200) && economy.canAfford(KingdomResource.IRON, 75) && economy.canAfford(KingdomResource.EMERALDS, 50);
        };
    }

    /**
     * Deducts the same amounts canAfford checks. This is a switch statement rather than an
     * expression, so a new enum constant without a case here still compiles and is charged
     * nothing.
     */
    private static void pay(MinecraftServer server, Kingdom kingdom, KingdomBuildingType type) {
        KingdomEconomy economy = KingdomEconomyManager.getEconomy(server, kingdom);

        switch (type) {
            case FARM -> {
                economy.spendTreasury(40);
                economy.spendResource(KingdomResource.WOOD, 25);
            }
            case MARKET -> {
                economy.spendTreasury(100);
                economy.spendResource(KingdomResource.WOOD, 50);
                economy.spendResource(KingdomResource.STONE, 25);
            }
            case WATCHTOWER -> {
                economy.spendTreasury(100);
                economy.spendResource(KingdomResource.STONE, 100);
            }
            case BARRACKS -> {
                economy.spendTreasury(200);
                economy.spendResource(KingdomResource.WOOD, 100);
                economy.spendResource(KingdomResource.STONE, 75);
                economy.spendResource(KingdomResource.IRON, 20);
            }
            case BLACKSMITH -> {
                economy.spendTreasury(180);
                economy.spendResource(KingdomResource.STONE, 100);
                economy.spendResource(KingdomResource.IRON, 40);
            }
            case STABLE -> {
                economy.spendTreasury(250);
                economy.spendResource(KingdomResource.WOOD, 150);
                economy.spendResource(KingdomResource.FOOD, 100);
            }
            case CAPITAL_HALL -> {
                economy.spendTreasury(750);
                economy.spendResource(KingdomResource.STONE, 400);
                economy.spendResource(KingdomResource.WOOD, 200);
                economy.spendResource(KingdomResource.IRON, 75);
                economy.spendResource(KingdomResource.EMERALDS, 50);
            }
        }

        // Flags economy data for saving after the deductions.
        KingdomEconomyManager.markDirty(server);
    }
}
