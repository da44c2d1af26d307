/*
 * Works out how many citizens a kingdom wants in each role. The king, the general and soldiers who
 * are villagers are counted first as distinct fixed citizens. The rest of the population becomes
 * civilians, shared out in the order farmer, builder, blacksmith, merchant, healer, scholar. Each
 * request is built from config values, AI priority, personality, the current reaction, missing
 * buildings and kingdom tier. allocate caps each request by what is left, so earlier roles can
 * starve later ones, and the remainder goes to WORKER. KingdomJobManager reads the plan through
 * desiredCount in the same civilian order.
 */
package kingdom.citizen;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kingdom.ai.KingdomAiPersonality;
import kingdom.ai.KingdomAiPriority;
import kingdom.config.KingdomAiConfig;
import kingdom.kingdom.Kingdom;
import kingdom.reaction.KingdomReactionType;

public final class KingdomWorkforcePlan {

    /**
     * Holds one entry per role. Values are never negative because set clamps them.
     */
    private final EnumMap<KingdomCitizenRole, Integer> desiredCounts = new EnumMap<>(KingdomCitizenRole.class);

    /**
     * Pre-filling zeros lets desiredCount and totalDesiredCitizens see every role. It is also the
     * all-zero plan returned for a null kingdom.
     */
    private KingdomWorkforcePlan() {
        for (KingdomCitizenRole role : KingdomCitizenRole.values()) {
            desiredCounts.put(role, 0);
        }
    }

    public static KingdomWorkforcePlan calculate(Kingdom kingdom) {
        KingdomWorkforcePlan plan = new KingdomWorkforcePlan();
        if (kingdom == null) {
            return plan;
        }

        // Each person is counted once here, however many posts they hold, so the civilian
        // subtraction below is not doubled.
        Set<UUID> fixedCitizens = new HashSet<>();

        if (kingdom.hasKing() && kingdom.hasVillager(kingdom.getKingId())) {
            fixedCitizens.add(kingdom.getKingId());
            plan.set(KingdomCitizenRole.RULER, 1);
        }
        if (kingdom.hasGeneral() && kingdom.hasVillager(kingdom.getGeneralId())) {
            // A king who is also the general is assigned COMMANDER alone, so no ruler is wanted.
            if (!fixedCitizens.add(kingdom.getGeneralId())) {
                plan.set(KingdomCitizenRole.RULER, 0);
            }
            plan.set(KingdomCitizenRole.COMMANDER, 1);
        }

        int guards = 0;
        for (UUID soldierId : kingdom.getSoldiers()) {
            // Set.add returns false for a soldier who is already king or general, so that soldier
            // is not counted as a guard. This matches KingdomJobManager, which keeps the leader
            // role.
            if (kingdom.hasVillager(soldierId) && fixedCitizens.add(soldierId)) {
                guards++;
            }
        }
        plan.set(KingdomCitizenRole.GUARD, guards);

        // Clamped at 0, so a population smaller than the fixed set gives no civilians instead of a
        // negative number.
        int civilians = Math.max(0, kingdom.getPopulation() - fixedCitizens.size());
        int remaining = civilians;

        double farmerRatio = KingdomAiConfig.FARMER_PERCENT.get() / 100.0D;
        // Example: 7 civilians with FARMER_PERCENT 30 gives ceil(7 × 0.3) = ceil(2.1) = 3. Any
        // civilian at all guarantees at least 1 farmer. The bonuses below are added even at 0
        // civilians, but allocate then caps the total at 0.
        int farmers = civilians == 0 ? 0 : Math.max(1, (int) Math.ceil(civilians * farmerRatio));
        if (kingdom.getAiPriority() == KingdomAiPriority.GROW_POPULATION) {
            farmers++;
        }
        if (kingdom.getCurrentReaction().type() == KingdomReactionType.FOOD_SHORTAGE) {
            farmers += KingdomAiConfig.FOOD_SHORTAGE_FARMER_BONUS.get();
        }
        if (kingdom.getAiPersonality() == KingdomAiPersonality.ECONOMIC) {
            farmers += 1;
        }
        // Farmers are allocated first, so they are served before any other civilian role.
        remaining = allocate(plan, KingdomCitizenRole.FARMER, farmers, remaining);

        // The base is 1 builder once there are at least 3 civilians. One more is added if any of
        // roads, keep or walls is missing.
        int builders = civilians >= 3 ? 1 : 0;
        if (!kingdom.hasRoadsBuilt() || !kingdom.hasKeepBuilt() || !kingdom.hasWallsBuilt()) {
            builders++;
        }
        if (kingdom.getAiPriority() == KingdomAiPriority.DEVELOP_INFRASTRUCTURE
                || kingdom.getAiPriority() == KingdomAiPriority.BUILD_DEFENSES) {
            builders++;
        }
        if (kingdom.getCurrentReaction().type() == KingdomReactionType.INFRASTRUCTURE_GAP) {
            builders += KingdomAiConfig.INFRASTRUCTURE_BUILDER_BONUS.get();
        }
        if (kingdom.getCurrentReaction().type() == KingdomReactionType.DEFENSE_EMERGENCY) {
            builders += KingdomAiConfig.DEFENSE_BUILDER_BONUS.get();
        }
        remaining = allocate(plan, KingdomCitizenRole.BUILDER, builders, remaining);

        // Uses the kingdom's soldier count, not the guard count above, so soldiers who are not
        // villagers or who are leaders still count: 2 or more soldiers give 1 blacksmith, 10 or
        // more give 2.
        int blacksmiths = kingdom.getSoldierCount() >= 2 ? 1 : 0;
        if (kingdom.getSoldierCount() >= 10) {
            blacksmiths++;
        }
        if (kingdom.getAiPriority() == KingdomAiPriority.RECRUIT_SOLDIERS
                || kingdom.getAiPriority() == KingdomAiPriority.PREPARE_FOR_WAR) {
            blacksmiths++;
        }
        if (kingdom.getAiPersonality() == KingdomAiPersonality.AGGRESSIVE
                || kingdom.getAiPersonality() == KingdomAiPersonality.DEFENSIVE) {
            blacksmiths++;
        }
        // DEFENSE_EMERGENCY adds the configured bonus, while ECONOMIC_STRESS adds a flat 1.
        if (kingdom.getCurrentReaction().type() == KingdomReactionType.DEFENSE_EMERGENCY) {
            blacksmiths += KingdomAiConfig.DEFENSE_BLACKSMITH_BONUS.get();
        } else if (kingdom.getCurrentReaction().type() == KingdomReactionType.ECONOMIC_STRESS) {
            blacksmiths += 1;
        }
        remaining = allocate(plan, KingdomCitizenRole.BLACKSMITH, blacksmiths, remaining);

        // The base merchant needs both kingdom tier 1 or higher and at least 5 civilians.
        int merchants = kingdom.getKingdomLevel().getTier() >= 1 && civilians >= 5 ? 1 : 0;
        if (kingdom.getAiPersonality() == KingdomAiPersonality.ECONOMIC) {
            merchants++;
        }
        if (kingdom.getCurrentReaction().type() == KingdomReactionType.ECONOMIC_STRESS) {
            merchants += KingdomAiConfig.ECONOMIC_MERCHANT_BONUS.get();
        }
        remaining = allocate(plan, KingdomCitizenRole.MERCHANT, merchants, remaining);

        // The healer base uses total population, including fixed citizens, rather than the
        // civilian count.
        int healers = kingdom.getPopulation() >= 12 ? 1 : 0;
        if (kingdom.getCurrentReaction().type() == KingdomReactionType.LOW_MORALE) {
            healers += KingdomAiConfig.LOW_MORALE_HEALER_BONUS.get();
        }
        remaining = allocate(plan, KingdomCitizenRole.HEALER, healers, remaining);

        int scholars = kingdom.getKingdomLevel().getTier() >= 2 ? 1 : 0;
        if (kingdom.getAiPersonality() == KingdomAiPersonality.DIPLOMATIC) {
            scholars++;
        }
        remaining = allocate(plan, KingdomCitizenRole.SCHOLAR, scholars, remaining);

        // Whatever no civilian role took becomes WORKER, so the civilian roles plus WORKER always
        // sum to the civilian count.
        plan.set(KingdomCitizenRole.WORKER, remaining);
        return plan;
    }

    private static int allocate(KingdomWorkforcePlan plan, KingdomCitizenRole role, int requested, int remaining) {
        // Clamps the request to between 0 and what remains. For example, requested 5 with 3
        // remaining gives 3 and returns 0; a negative request gives 0 and leaves remaining
        // unchanged.
        int amount = Math.min(Math.max(0, requested), Math.max(0, remaining));
        plan.set(role, amount);
        return remaining - amount;
    }

    private void set(KingdomCitizenRole role, int amount) {
        desiredCounts.put(role, Math.max(0, amount));
    }

    public int desiredCount(KingdomCitizenRole role) {
        return desiredCounts.getOrDefault(role, 0);
    }

    public Map<KingdomCitizenRole, Integer> desiredCounts() {
        // Returns an unmodifiable copy, so callers cannot change the plan through it.
        return Map.copyOf(desiredCounts);
    }

    /**
     * The fixed roles add up to the number of distinct fixed citizens, and the civilian roles plus
     * WORKER add up to the civilians. The total is therefore max(population, fixed citizens); for
     * example, population 10 with 3 fixed gives 10.
     */
    public int totalDesiredCitizens() {
        int total = 0;
        for (int value : desiredCounts.values()) {
            total += value;
        }
        return total;
    }
}
