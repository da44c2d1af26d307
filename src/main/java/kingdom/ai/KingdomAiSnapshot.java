/*
 * Captures the kingdom facts the AI reasons about as plain values, and derives from them a soldier
 * target, a soldier shortfall and a count of missing core structures.
 */
package kingdom.ai;

import kingdom.kingdom.Kingdom;

/**
 * Immutable state input for the kingdom AI.
 */
public record KingdomAiSnapshot(
        int population,
        int soldiers,
        int buildings,
        int kingdomTier,
        boolean hasRuler,
        boolean wallsBuilt,
        boolean keepBuilt,
        boolean roadsBuilt,
        boolean conquered
) {
    public static KingdomAiSnapshot from(Kingdom kingdom) {
        // A null kingdom yields an all-zero, all-false snapshot rather than failing.
        if (kingdom == null) {
            return new KingdomAiSnapshot(0, 0, 0, 0, false, false, false, false, false);
        }

        // A missing kingdom level counts as tier 0.
        int tier = kingdom.getKingdomLevel() == null ? 0 : kingdom.getKingdomLevel().getTier();
        return new KingdomAiSnapshot(
                kingdom.getPopulation(),
                kingdom.getSoldierCount(),
                kingdom.getBuildingCount(),
                tier,
                kingdom.hasAnyRuler(),
                kingdom.hasWallsBuilt(),
                kingdom.hasKeepBuilt(),
                kingdom.hasRoadsBuilt(),
                kingdom.isConquered()
        );
    }

    /**
     * One soldier per five population, integer-divided, with a floor of 2: population 23 gives 4,
     * and population 7 gives 2.
     */
    public int targetSoldierCount() {
        return Math.max(2, population / 5);
    }

    /**
     * Never negative: 6 soldiers against a target of 4 gives 0.
     */
    public int soldierDeficit() {
        return Math.max(0, targetSoldierCount() - soldiers);
    }

    public int missingInfrastructureCount() {
        int missing = 0;
        if (!keepBuilt) {
            missing++;
        }
        if (!wallsBuilt) {
            missing++;
        }
        if (!roadsBuilt) {
            missing++;
        }
        return missing;
    }
}
