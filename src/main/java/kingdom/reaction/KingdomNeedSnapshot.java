/*
 * Turns a kingdom's live counts of population, roles and built structures into one fixed set of
 * numbers: a soldier target, a count of missing infrastructure, four pressure scores and a morale
 * score. Each score is clamped to 0..100. The factory reads the kingdom once per call, applies
 * fixed weights and the configured percentages and thresholds, and returns the record. The
 * reaction manager chooses a reaction from these fields, and the status command displays them.
 */
package kingdom.reaction;

import kingdom.citizen.KingdomCitizenRole;
import kingdom.config.KingdomAiConfig;
import kingdom.kingdom.Kingdom;

/** Immutable calculation used by every reaction decision. */
public record KingdomNeedSnapshot(
        int population,
        int civilians,
        int soldiers,
        int targetSoldiers,
        int farmers,
        int builders,
        int blacksmiths,
        int merchants,
        int healers,
        int missingInfrastructure,
        int foodPressure,
        int defensePressure,
        int infrastructurePressure,
        int economyPressure,
        int moraleScore,
        boolean hasRuler,
        boolean conquered
) {
    public static KingdomNeedSnapshot from(Kingdom kingdom) {
        // A null kingdom yields all-zero counts and pressures, the neutral morale of 70, no ruler
        // and not conquered, so callers always get a snapshot back.
        if (kingdom == null) return new KingdomNeedSnapshot(0,0,0,0,0,0,0,0,0,0,0,0,0,0,70,false,false);

        int population = kingdom.getPopulation();
        int soldiers = kingdom.getSoldierCount();
        int farmers = kingdom.getCitizenRoleCount(KingdomCitizenRole.FARMER);
        int builders = kingdom.getCitizenRoleCount(KingdomCitizenRole.BUILDER);
        int blacksmiths = kingdom.getCitizenRoleCount(KingdomCitizenRole.BLACKSMITH);
        int merchants = kingdom.getCitizenRoleCount(KingdomCitizenRole.MERCHANT);
        int healers = kingdom.getCitizenRoleCount(KingdomCitizenRole.HEALER);
        // Civilians are the population minus the ruler, commander and guard role counts, floored
        // at zero.
        int fixedRoles = kingdom.getCitizenRoleCount(KingdomCitizenRole.RULER)
                + kingdom.getCitizenRoleCount(KingdomCitizenRole.COMMANDER)
                + kingdom.getCitizenRoleCount(KingdomCitizenRole.GUARD);
        int civilians = Math.max(0, population - fixedRoles);

        // One soldier per five citizens, and at least one once population reaches 4: population 3
        // gives 0, 4 gives 1 and 12 gives 2.
        int targetSoldiers = population < 4 ? 0 : Math.max(1, population / 5);
        double farmerRatio = KingdomAiConfig.FARMER_PERCENT.get() / 100.0D;
        // Required farmers round the configured percentage of civilians up, with at least one
        // whenever any civilian exists; for example, 10 civilians at a 25 percent setting gives
        // ceil(2.5) = 3.
        int requiredFarmers = civilians == 0 ? 0 : Math.max(1, (int) Math.ceil(civilians * farmerRatio));

        int foodPressure = 0;
        // Each missing farmer adds 35, so a shortfall of three already reaches 105 before
        // clamping.
        if (requiredFarmers > farmers) foodPressure += (requiredFarmers - farmers) * 35;
        if (population >= 4 && farmers == 0) foodPressure += 35;

        int missingInfrastructure = 0;
        if (!kingdom.hasRoadsBuilt()) missingInfrastructure++;
        if (!kingdom.hasKeepBuilt()) missingInfrastructure++;
        if (!kingdom.hasWallsBuilt()) missingInfrastructure++;

        // Each missing soldier adds 24. A missing wall or keep adds 25 or 15 here as well, so the
        // same structure gap raises both defense and infrastructure pressure.
        int soldierDeficit = Math.max(0, targetSoldiers - soldiers);
        int defensePressure = soldierDeficit * 24;
        if (population >= 6 && soldiers == 0) defensePressure += 35;
        if (!kingdom.hasWallsBuilt()) defensePressure += 25;
        if (!kingdom.hasKeepBuilt()) defensePressure += 15;

        int infrastructurePressure = missingInfrastructure * 20;
        if (population >= 4 && builders == 0) infrastructurePressure += 30;

        int economyPressure = 0;
        if (population >= 8 && merchants == 0) economyPressure += 45;
        if (soldiers >= 2 && blacksmiths == 0) economyPressure += 30;
        // Kingdoms at tier 2 or higher are pressed until they have at least two merchants.
        if (kingdom.getKingdomLevel().getTier() >= 2 && merchants < 2) economyPressure += 15;

        boolean hasRuler = kingdom.hasAnyRuler();
        boolean conquered = kingdom.isConquered();
        // Morale starts at 70 and moves by fixed steps; for example, no ruler plus a food shortage
        // gives 70 - 30 - 20 = 20, and a kingdom with only roads and a keep reaches 80. The
        // unclamped pressures are compared with the thresholds here.
        int morale = 70;
        if (!hasRuler) morale -= 30;
        if (conquered) morale -= 35;
        if (foodPressure >= KingdomAiConfig.FOOD_SHORTAGE_THRESHOLD.get()) morale -= 20;
        if (defensePressure >= KingdomAiConfig.DEFENSE_EMERGENCY_THRESHOLD.get()) morale -= 10;
        if (healers > 0) morale += 8;
        if (kingdom.hasRoadsBuilt()) morale += 5;
        if (kingdom.hasKeepBuilt()) morale += 5;

        // Clamping happens only here, after morale has already used the raw pressures.
        return new KingdomNeedSnapshot(population, civilians, soldiers, targetSoldiers, farmers,
                builders, blacksmiths, merchants, healers, missingInfrastructure,
                clamp(foodPressure), clamp(defensePressure), clamp(infrastructurePressure), clamp(economyPressure), clamp(morale),
                hasRuler, conquered);
    }

    /**
     * Bounds every score to the inclusive range 0..100.
     */
    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }
}
