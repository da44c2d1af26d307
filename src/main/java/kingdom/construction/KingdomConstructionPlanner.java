/*
 * Decides what a kingdom should build next, where it should go and how urgent it is, based on the
 * kingdom's current reaction, AI priority and existing structures. KingdomConstructionManager uses
 * all three methods when planning automatically; manual queueing uses only suggestTarget.
 * selectProjectType checks its rules in a fixed order and returns the first match. suggestTarget
 * derives a repeatable offset from the kingdom center, and calculatePriority adjusts a type's
 * default priority and clamps the result to 0–100.
 */
package kingdom.construction;

import kingdom.ai.KingdomAiPriority;
import kingdom.kingdom.Kingdom;
import kingdom.reaction.KingdomReactionType;

import net.minecraft.core.BlockPos;

/**
 * Translates kingdom state into settlement construction choices.
 */
public final class KingdomConstructionPlanner {
    /**
     * Only static members are used, so instances are never created.
     */
    private KingdomConstructionPlanner() {
    }

    /**
     * Rules are checked in order: a missing keep, then the current reaction, then the AI priority,
     * then a roads-or-farm fallback. Only some branches check for an unfinished project of the
     * same type; the others return their type regardless and leave duplicate filtering to the
     * caller. If a keep is missing but one is already unfinished, selection falls through to the
     * later rules.
     */
    public static KingdomConstructionProjectType selectProjectType(Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        if (!kingdom.hasKeepBuilt()
                && !kingdom.hasUnfinishedConstructionProject(KingdomConstructionProjectType.KEEP)) {
            return KingdomConstructionProjectType.KEEP;
        }

        KingdomReactionType reaction = kingdom.getCurrentReaction().type();
        if (reaction == KingdomReactionType.DEFENSE_EMERGENCY
                && !kingdom.hasUnfinishedConstructionProject(KingdomConstructionProjectType.WALLS)) {
            return KingdomConstructionProjectType.WALLS;
        }
        if (reaction == KingdomReactionType.FOOD_SHORTAGE) {
            return KingdomConstructionProjectType.FARM;
        }
        if (reaction == KingdomReactionType.INFRASTRUCTURE_GAP
                && !kingdom.hasRoadsBuilt()
                && !kingdom.hasUnfinishedConstructionProject(KingdomConstructionProjectType.ROADS)) {
            return KingdomConstructionProjectType.ROADS;
        }
        if (reaction == KingdomReactionType.ECONOMIC_STRESS) {
            return KingdomConstructionProjectType.MARKET;
        }
        if (reaction == KingdomReactionType.LOW_MORALE) {
            return KingdomConstructionProjectType.TEMPLE;
        }

        KingdomAiPriority priority = kingdom.getAiPriority();
        // Defensive priorities want walls until they are built or underway, and after that a
        // watchtower.
        if (priority == KingdomAiPriority.BUILD_DEFENSES || priority == KingdomAiPriority.PREPARE_FOR_WAR) {
            if (!kingdom.hasWallsBuilt()
                    && !kingdom.hasUnfinishedConstructionProject(KingdomConstructionProjectType.WALLS)) {
                return KingdomConstructionProjectType.WALLS;
            }
            return KingdomConstructionProjectType.WATCHTOWER;
        }
        if (priority == KingdomAiPriority.RECRUIT_SOLDIERS) {
            return KingdomConstructionProjectType.BARRACKS;
        }
        if (priority == KingdomAiPriority.DEVELOP_INFRASTRUCTURE) {
            return !kingdom.hasRoadsBuilt()
                    && !kingdom.hasUnfinishedConstructionProject(KingdomConstructionProjectType.ROADS)
                    ? KingdomConstructionProjectType.ROADS : KingdomConstructionProjectType.WAREHOUSE;
        }
        if (priority == KingdomAiPriority.GROW_POPULATION) {
            return KingdomConstructionProjectType.HOUSING;
        }
        if (priority == KingdomAiPriority.SEEK_DIPLOMACY) {
            return KingdomConstructionProjectType.MARKET;
        }
        if (priority == KingdomAiPriority.EXPAND_TERRITORY) {
            return KingdomConstructionProjectType.WATCHTOWER;
        }
        if (priority == KingdomAiPriority.RECOVER_FROM_CONQUEST) {
            return KingdomConstructionProjectType.HOUSING;
        }
        // The fallback builds roads while none exist or are underway, and farms after that.
        return !kingdom.hasRoadsBuilt()
                && !kingdom.hasUnfinishedConstructionProject(KingdomConstructionProjectType.ROADS)
                ? KingdomConstructionProjectType.ROADS : KingdomConstructionProjectType.FARM;
    }

    /**
     * Produces stable nearby positions. The keep, roads and walls stay at the
     * kingdom center; all other projects receive bounded offsets.
     */
    public static BlockPos suggestTarget(Kingdom kingdom, KingdomConstructionProjectType type) {
        BlockPos center = kingdom.getCenter();
        if (type == KingdomConstructionProjectType.KEEP
                || type == KingdomConstructionProjectType.ROADS
                || type == KingdomConstructionProjectType.WALLS) {
            return center;
        }

        // The seed mixes the kingdom id, the type and the planning count, so the same inputs give
        // the same spot, while a later planning count can move it.
        int seed = kingdom.getId().hashCode() ^ (type.ordinal() * 7349) ^ (kingdom.getConstructionPlanningCount() * 193);
        // floorMod keeps the direction in 0–7 even for a negative seed. These are eight compass
        // steps: 0 is +x, 1 is +x+z, 2 is +z, 3 is −x+z, 4 is −x, 5 is −x−z, 6 is −z, 7 is +x−z.
        int direction = Math.floorMod(seed, 8);
        // Distance is 18, 24, 30, 36 or 42. For example, seed 37 gives direction 5 and 37/8 = 4,
        // so the distance is 18 + 4·6 = 42 and the offset is (−42, 0, −42). Seed −3 gives
        // direction 5 and −3/8 = 0, so the distance is 18.
        int distance = 18 + (Math.floorMod(seed / 8, 5) * 6);
        int dx = switch (direction) {
            case 0, 1, 7 -> distance;
            case 3, 4, 5 -> -distance;
            default -> 0;
        };
        int dz = switch (direction) {
            case 1, 2, 3 -> distance;
            case 5, 6, 7 -> -distance;
            default -> 0;
        };
        // Only x and z are offset; the target keeps the center's y.
        return new BlockPos(center.getX() + dx, center.getY(), center.getZ() + dz);
    }

    /**
     * Adds 10 under any emergency reaction, plus 15 for a farm during a food shortage or for walls
     * or a watchtower during a defense emergency. For example, a default of 95 with both bonuses
     * reaches 120 and is clamped to 100.
     */
    public static int calculatePriority(Kingdom kingdom, KingdomConstructionProjectType type) {
        int priority = type.getDefaultPriority();
        KingdomReactionType reaction = kingdom.getCurrentReaction().type();
        if (reaction.isEmergency()) {
            priority += 10;
        }
        if (type == KingdomConstructionProjectType.FARM
                && reaction == KingdomReactionType.FOOD_SHORTAGE) {
            priority += 15;
        }
        if ((type == KingdomConstructionProjectType.WALLS || type == KingdomConstructionProjectType.WATCHTOWER)
                && reaction == KingdomReactionType.DEFENSE_EMERGENCY) {
            priority += 15;
        }
        return Math.max(0, Math.min(100, priority));
    }
}
