/*
 * Runs a kingdom's periodic fiscal cycle. Revenue and expenses are computed under the active
 * policy, the net goes into treasury and debt, then price index, prosperity and crisis are
 * recomputed and written back, and the policy may be switched automatically. runAllDue walks every
 * kingdom and runs the cycle for those due at the current overworld time. The trade helpers price
 * goods from the importer's price index and move payment between treasuries. Step order matters:
 * treasury and debt are updated before prosperity and crisis, which both read the debt.
 */
package kingdom.finance;

import kingdom.ModMain;
import kingdom.citizen.KingdomCitizenRole;
import kingdom.config.KingdomFinanceConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.resources.KingdomResourceManager;
import kingdom.resources.KingdomResourceType;

import net.minecraft.server.MinecraftServer;

public final class KingdomFinanceManager {
    private KingdomFinanceManager() {
    }

    /**
     * Always returns a result, even when no cycle runs. Null arguments give a zeroed result, while
     * a disabled system or a cycle that is not yet due gives a snapshot of the stored last cycle.
     * force skips only the due check.
     */
    public static KingdomFiscalCycleResult runFiscalCycle(MinecraftServer server, Kingdom kingdom, long gameTime, boolean force) {
        if (server == null || kingdom == null) {
            // Price indexes default to the neutral 100, not 0, so callers see an unscaled market.
            return new KingdomFiscalCycleResult(0, 0, 0, 0, 0, 100, 100, KingdomFiscalPolicy.BALANCED, KingdomEconomicCrisis.NONE,
                    "A valid server and kingdom are required.");
        }
        if (!KingdomFinanceConfig.ENABLE_FINANCE_SYSTEM.get()) {
            return snapshot(kingdom, "The finance system is disabled.");
        }
        if (!force && !kingdom.isFiscalCycleDue(gameTime)) {
            return snapshot(kingdom, "The fiscal cycle is not due yet.");
        }

        // A null stored policy counts as BALANCED for this cycle only; the default is not written
        // back to the kingdom.
        KingdomFiscalPolicy policy = kingdom.getFiscalPolicy() == null ? KingdomFiscalPolicy.BALANCED : kingdom.getFiscalPolicy();
        long revenue = calculateRevenue(kingdom, policy);
        long expenses = calculateExpenses(kingdom, policy);
        long net = revenue - expenses;

        // Must run before the prosperity and crisis steps, which read the updated debt. For
        // example, a deficit that pushes debt past DEBT_CRISIS_THRESHOLD triggers both the
        // prosperity penalty and DEBT_CRISIS in this same cycle.
        applyTreasuryAndDebt(kingdom, net);
        // Captured before being overwritten so the result can report before and after values.
        int previousProsperity = kingdom.getProsperity();
        int previousPriceIndex = kingdom.getPriceIndex();
        // Uses the policy in force before any auto-adjustment below.
        int priceIndex = calculatePriceIndex(kingdom, policy);
        int prosperity = clampScore(previousProsperity + calculateProsperityChange(kingdom, policy, net));
        kingdom.setPriceIndex(priceIndex);
        kingdom.setProsperity(prosperity);
        // Uses the freshly computed prosperity and price index, not the stored ones.
        KingdomEconomicCrisis crisis = determineCrisis(kingdom, net, prosperity, priceIndex);
        kingdom.setEconomicCrisis(crisis);

        if (KingdomFinanceConfig.AUTO_ADJUST_POLICY.get()) {
            // An adjusted policy only affects the next cycle's figures, but the result reports it
            // as this cycle's policy.
            KingdomFiscalPolicy adjusted = recommendedPolicy(kingdom, crisis);
            if (adjusted != null) {
                kingdom.setFiscalPolicy(adjusted);
                policy = adjusted;
            }
        }

        // The next due time uses a per-kingdom interval, so kingdoms with the same config fall due
        // on different ticks.
        long nextTime = gameTime + fiscalInterval(kingdom);
        kingdom.recordFiscalCycle(revenue, expenses, nextTime);
        KingdomManager.markDirty(server);

        String message = "Fiscal cycle completed for " + kingdom.getName() + ": revenue=" + revenue
                + ", expenses=" + expenses + ", net=" + net + ", treasury=" + kingdom.getTreasury()
                + ", debt=" + kingdom.getPublicDebt() + ", prosperity=" + kingdom.getProsperity()
                + ", prices=" + kingdom.getPriceIndex() + ", crisis=" + kingdom.getEconomicCrisis().getDisplayName() + ".";
        // The message is built every time because the result carries it; only logging depends on
        // the config.
        if (KingdomFinanceConfig.LOG_FISCAL_CYCLES.get()) {
            ModMain.LOGGER.info("[Civilization Expansion] {}", message);
        }
        return new KingdomFiscalCycleResult(revenue, expenses, net, previousProsperity, kingdom.getProsperity(),
                previousPriceIndex, kingdom.getPriceIndex(), policy, kingdom.getEconomicCrisis(), message);
    }

    /**
     * Passes force=true to runFiscalCycle because the due check is already done here. That way the
     * count matches the cycles actually run, and every kingdom is judged against the same
     * overworld time.
     */
    public static int runAllDue(MinecraftServer server, boolean force) {
        // A disabled finance system runs no cycle, so none is counted.
        if (server == null || !KingdomFinanceConfig.ENABLE_FINANCE_SYSTEM.get()) {
            return 0;
        }
        long gameTime = server.overworld().getGameTime();
        int processed = 0;
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            // Null entries are skipped and not counted.
            if (kingdom == null) {
                continue;
            }
            if (force || kingdom.isFiscalCycleDue(gameTime)) {
                runFiscalCycle(server, kingdom, gameTime, true);
                processed++;
            }
        }
        return processed;
    }

    /**
     * Sums taxed population, 3 per merchant, 5 per active trade route and luxuries/4 capped at
     * 100. A conquered kingdom then keeps 80% of the total, and the result is floored at 0.
     */
    public static long calculateRevenue(Kingdom kingdom, KingdomFiscalPolicy policy) {
        if (kingdom == null) {
            return 0;
        }
        KingdomFiscalPolicy active = policy == null ? KingdomFiscalPolicy.BALANCED : policy;
        long populationBase = (long) kingdom.getPopulation() * KingdomFinanceConfig.BASE_REVENUE_PER_CITIZEN.get();
        // Dividing by 20 makes BALANCED's rate the neutral multiplier. For example, population 50
        // at 2 per citizen gives 100, which stays 100 under BALANCED (20), becomes 150 under
        // HIGH_TAX (30) and 50 under LOW_TAX (10).
        long taxedPopulation = populationBase * active.getTaxRatePercent() / 20L;
        long merchantRevenue = kingdom.getCitizenRoleCount(KingdomCitizenRole.MERCHANT) * 3L;
        long tradeRevenue = kingdom.getActiveTradeRouteCount() * 5L;
        // For example, 500 luxuries give 125, which is capped to 100.
        long luxuryRevenue = Math.min(100L, kingdom.getResourceAmount(KingdomResourceType.LUXURIES) / 4L);
        long revenue = taxedPopulation + merchantRevenue + tradeRevenue + luxuryRevenue;
        if (kingdom.isConquered()) {
            revenue = revenue * 80L / 100L;
        }
        return Math.max(0L, revenue);
    }

    /**
     * Adds per-citizen, per-soldier, per-open-project and per-campaign costs, then scales the
     * total by policy. A base of 200 becomes 140 under AUSTERITY, 260 under STIMULUS and 250 under
     * WAR_ECONOMY. BALANCED, LOW_TAX and HIGH_TAX leave it unscaled.
     */
    public static long calculateExpenses(Kingdom kingdom, KingdomFiscalPolicy policy) {
        if (kingdom == null) {
            return 0;
        }
        KingdomFiscalPolicy active = policy == null ? KingdomFiscalPolicy.BALANCED : policy;
        long expenses = (long) kingdom.getPopulation() * KingdomFinanceConfig.BASE_EXPENSE_PER_CITIZEN.get();
        expenses += (long) kingdom.getSoldierCount() * KingdomFinanceConfig.SOLDIER_EXPENSE.get();
        expenses += (long) kingdom.getOpenConstructionProjectCount() * KingdomFinanceConfig.CONSTRUCTION_EXPENSE.get();
        expenses += (long) kingdom.getActiveCampaignCount() * KingdomFinanceConfig.CAMPAIGN_EXPENSE.get();

        switch (active) {
            case AUSTERITY -> expenses = expenses * 70L / 100L;
            case STIMULUS -> expenses = expenses * 130L / 100L;
            case WAR_ECONOMY -> expenses = expenses * 125L / 100L;
            default -> {
            }
        }
        return Math.max(0L, expenses);
    }

    /**
     * Scales a fixed base price by the importer's price index and rounds up, with a minimum of 1.
     * For example, IRON (base 3) at index 135 gives (405 + 99) / 100 = 5. A null resource costs 1,
     * and a null importer counts as index 100.
     */
    public static int calculateTradeUnitPrice(Kingdom importer, KingdomResourceType resource) {
        if (resource == null) {
            return 1;
        }
        // As a switch expression with no default, it must list every KingdomResourceType constant
        // or it will not compile.
        int base = switch (resource) {
            case FOOD, WOOD, STONE -> 1;
            case IRON -> 3;
            case TOOLS, MEDICINE -> 4;
            case WEAPONS -> 5;
            case LUXURIES -> 6;
        };
        int priceIndex = importer == null ? 100 : importer.getPriceIndex();
        return Math.max(1, (base * priceIndex + 99) / 100);
    }

    /**
     * With treasury-funded trade off, the request passes through unchanged. Otherwise it is capped
     * at the whole units the treasury can buy; for example, treasury 23 at unit price 5 allows 4
     * units.
     */
    public static int calculateAffordableTradeUnits(Kingdom importer, KingdomResourceType resource, int requestedUnits) {
        if (requestedUnits <= 0) {
            return 0;
        }
        if (!KingdomFinanceConfig.TRADE_USES_TREASURY.get()) {
            return requestedUnits;
        }
        if (importer == null) {
            return 0;
        }
        int unitPrice = calculateTradeUnitPrice(importer, resource);
        return (int) Math.min(requestedUnits, importer.getTreasury() / unitPrice);
    }

    /**
     * Moves payment from importer to exporter and returns the amount moved. It returns 0 when
     * treasury trade is off or an argument is missing or non-positive. The price uses the
     * importer's index at settlement time.
     */
    public static long settleTradePayment(Kingdom exporter, Kingdom importer, KingdomResourceType resource, int units) {
        if (!KingdomFinanceConfig.TRADE_USES_TREASURY.get() || exporter == null || importer == null || units <= 0) {
            return 0;
        }
        long value = (long) calculateTradeUnitPrice(importer, resource) * units;
        // Capped at the importer's treasury, so the exporter receives exactly what the importer
        // loses, even if that is less than the full price.
        value = Math.min(value, importer.getTreasury());
        importer.addTreasury(-value);
        exporter.addTreasury(value);
        return value;
    }

    /**
     * Starts at 100, adds the supply gap below 60, then adds surcharges for shortages, scarce
     * luxuries and conflict, shifts by policy, and clamps to 25..400. For example, supply 40 gives
     * 120, a food shortage brings it to 155, a conflict to 167, and WAR_ECONOMY to 177.
     */
    public static int calculatePriceIndex(Kingdom kingdom, KingdomFiscalPolicy policy) {
        if (kingdom == null) {
            return 100;
        }
        KingdomFiscalPolicy active = policy == null ? KingdomFiscalPolicy.BALANCED : policy;
        int supply = KingdomResourceManager.calculateSupplyScore(kingdom);
        int index = 100 + Math.max(0, 60 - supply);
        if (kingdom.hasFoodShortage()) {
            index += 35;
        }
        if (kingdom.hasConstructionMaterialShortage()) {
            index += 20;
        }
        if (kingdom.hasMilitarySupplyShortage()) {
            index += 15;
        }
        if (kingdom.getResourceAmount(KingdomResourceType.LUXURIES) < 4) {
            index += 8;
        }
        if (kingdom.getActiveConflictCount() > 0) {
            index += 12;
        }
        switch (active) {
            case AUSTERITY -> index -= 5;
            case STIMULUS -> index += 8;
            case WAR_ECONOMY -> index += 10;
            case HIGH_TAX -> index += 5;
            default -> {
            }
        }
        return Math.max(25, Math.min(400, index));
    }

    /**
     * Checks run in priority order and the first match wins, so a debt crisis hides a recession,
     * and so on. A debt crisis needs both debt at the threshold and a deficit this cycle.
     */
    public static KingdomEconomicCrisis determineCrisis(Kingdom kingdom, long net, int prosperity, int priceIndex) {
        if (kingdom == null) {
            return KingdomEconomicCrisis.NONE;
        }
        if (kingdom.getPublicDebt() >= KingdomFinanceConfig.DEBT_CRISIS_THRESHOLD.get() && net < 0) {
            return KingdomEconomicCrisis.DEBT_CRISIS;
        }
        if (prosperity <= KingdomFinanceConfig.RECESSION_PROSPERITY_THRESHOLD.get()) {
            return KingdomEconomicCrisis.RECESSION;
        }
        if (kingdom.hasFoodShortage() && priceIndex >= KingdomFinanceConfig.FOOD_INFLATION_PRICE_THRESHOLD.get()) {
            return KingdomEconomicCrisis.FOOD_INFLATION;
        }
        if (kingdom.hasConstructionMaterialShortage() || kingdom.hasMilitarySupplyShortage()) {
            return KingdomEconomicCrisis.SUPPLY_SHOCK;
        }
        if (kingdom.getActiveConflictCount() > 0 || kingdom.getActiveCampaignCount() > 0) {
            return KingdomEconomicCrisis.WAR_ECONOMY;
        }
        return KingdomEconomicCrisis.NONE;
    }

    /**
     * Null arguments give BALANCED. In a recession, a treasury of at least 100 buys STIMULUS;
     * otherwise the kingdom falls back to AUSTERITY.
     */
    public static KingdomFiscalPolicy recommendedPolicy(Kingdom kingdom, KingdomEconomicCrisis crisis) {
        if (kingdom == null || crisis == null) {
            return KingdomFiscalPolicy.BALANCED;
        }
        return switch (crisis) {
            case DEBT_CRISIS -> KingdomFiscalPolicy.AUSTERITY;
            case RECESSION -> kingdom.getTreasury() >= 100 ? KingdomFiscalPolicy.STIMULUS : KingdomFiscalPolicy.AUSTERITY;
            case FOOD_INFLATION, SUPPLY_SHOCK -> KingdomFiscalPolicy.BALANCED;
            case WAR_ECONOMY -> KingdomFiscalPolicy.WAR_ECONOMY;
            case NONE -> KingdomFiscalPolicy.BALANCED;
        };
    }

    /**
     * Returns 0 for a null kingdom, otherwise whatever repairFiscalState reports.
     */
    public static int repairKingdom(Kingdom kingdom) {
        if (kingdom == null) {
            return 0;
        }
        return kingdom.repairFiscalState();
    }

    /**
     * Does nothing for a null kingdom.
     */
    public static void resetEconomy(Kingdom kingdom) {
        if (kingdom != null) {
            kingdom.resetFiscalState();
        }
    }

    /**
     * Adds up supply bands, net sign, trade, shortage, conflict, debt and policy terms, clamped to
     * -10..10 before the caller clamps the total to 0..100. Supply from 30 to 54 adds nothing. For
     * example, supply 80 (+2), a surplus (+1), a trade route (+1) and LOW_TAX (+2) give +6.
     */
    private static int calculateProsperityChange(Kingdom kingdom, KingdomFiscalPolicy policy, long net) {
        int change = 0;
        int supply = KingdomResourceManager.calculateSupplyScore(kingdom);
        if (supply >= 75) {
            change += 2;
        } else if (supply >= 55) {
            change += 1;
        } else if (supply < 30) {
            change -= 3;
        }
        if (net > 0) {
            change += 1;
        } else if (net < 0) {
            change -= 1;
        }
        if (kingdom.getActiveTradeRouteCount() > 0) {
            change += 1;
        }
        if (kingdom.hasFoodShortage()) {
            change -= 5;
        }
        if (kingdom.hasConstructionMaterialShortage()) {
            change -= 2;
        }
        if (kingdom.hasMilitarySupplyShortage()) {
            change -= 2;
        }
        if (kingdom.getActiveConflictCount() > 0) {
            change -= 2;
        }
        if (kingdom.getPublicDebt() >= KingdomFinanceConfig.DEBT_CRISIS_THRESHOLD.get()) {
            change -= 2;
        }
        // policy must be non-null, because switching on null throws NullPointerException;
        // runFiscalCycle passes its defaulted policy.
        switch (policy) {
            case AUSTERITY -> change -= 1;
            case STIMULUS -> change += 2;
            case WAR_ECONOMY -> change -= 2;
            case HIGH_TAX -> change -= 2;
            case LOW_TAX -> change += 2;
            default -> {
            }
        }
        return Math.max(-10, Math.min(10, change));
    }

    /**
     * A surplus first repays debt with half of it (at least 1, never more than the debt) and banks
     * the rest. For example, net 9 with debt 3 repays 3 and banks 6. A deficit drains the treasury
     * first and adds the remainder to debt; for example, net -50 with treasury 30 empties the
     * treasury and adds 20 debt.
     */
    private static void applyTreasuryAndDebt(Kingdom kingdom, long net) {
        if (net >= 0) {
            long available = net;
            if (kingdom.getPublicDebt() > 0 && available > 0) {
                long repayment = Math.min(kingdom.getPublicDebt(), Math.max(1L, available / 2L));
                kingdom.addPublicDebt(-repayment);
                available -= repayment;
            }
            kingdom.addTreasury(available);
        } else {
            long deficit = -net;
            long covered = Math.min(kingdom.getTreasury(), deficit);
            kingdom.addTreasury(-covered);
            long uncovered = deficit - covered;
            if (uncovered > 0) {
                kingdom.addPublicDebt(uncovered);
            }
        }
    }

    /**
     * Adds a fixed per-kingdom offset of -200..200 from the id hash, with a floor of 200 ticks.
     * floorMod keeps negative hashes in range, so a base of 1000 yields 800..1200.
     */
    private static long fiscalInterval(Kingdom kingdom) {
        long base = KingdomFinanceConfig.FISCAL_CYCLE_INTERVAL_TICKS.get();
        int jitter = Math.floorMod(kingdom.getId().hashCode(), 401) - 200;
        return Math.max(200L, base + jitter);
    }

    private static int clampScore(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /**
     * Reports the stored last-cycle figures with matching before and after values, since nothing
     * changed. The stored policy is passed as is, without the BALANCED default.
     */
    private static KingdomFiscalCycleResult snapshot(Kingdom kingdom, String message) {
        if (kingdom == null) {
            return new KingdomFiscalCycleResult(0, 0, 0, 0, 0, 100, 100, KingdomFiscalPolicy.BALANCED, KingdomEconomicCrisis.NONE, message);
        }
        return new KingdomFiscalCycleResult(kingdom.getLastTaxRevenue(), kingdom.getLastPublicExpenses(), kingdom.getLastFiscalNet(),
                kingdom.getProsperity(), kingdom.getProsperity(), kingdom.getPriceIndex(), kingdom.getPriceIndex(),
                kingdom.getFiscalPolicy(), kingdom.getEconomicCrisis(), message);
    }
}
