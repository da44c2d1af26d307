/*
 * Scores every administrative priority for a kingdom, picks the top one and records it on the
 * kingdom together with the tick of its next decision. Scoring builds a snapshot of the kingdom,
 * adds fixed rule bonuses, then the personality modifier, then a small bonus for the current
 * priority, and clamps every result at zero. evaluate passes the scores to selectHighestPriority,
 * maps the winner to a decision type and a reason text, stores the decision and marks kingdom data
 * dirty. getDecisionInterval offsets each kingdom's interval by an id-based amount so that
 * kingdoms do not all decide on the same tick.
 */
package kingdom.ai;

import java.util.EnumMap;
import java.util.Map;

import kingdom.ModMain;
import kingdom.config.KingdomAiConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;

/**
 * Evaluates a kingdom and chooses the single highest-value administrative
 * priority.
 */
public final class KingdomAiManager {

    /**
     * 1,200 ticks is one minute at the game's 20 ticks per second.
     */
    public static final long DEFAULT_DECISION_INTERVAL_TICKS = 1_200L;

    private KingdomAiManager() {
    }

    /**
     * Returns null for a null server or kingdom, which runAll counts as no decision. Otherwise it
     * always records a decision without checking any enable flag, and schedules the next one at
     * the current overworld game time plus this kingdom's interval.
     */
    public static KingdomDecision evaluate(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return null;
        }

        long gameTime = server.overworld().getGameTime();
        KingdomAiSnapshot snapshot = KingdomAiSnapshot.from(kingdom);
        Map<KingdomAiPriority, Integer> scores = calculateScores(kingdom, snapshot);
        KingdomAiPriority selectedPriority = selectHighestPriority(scores);
        int selectedScore = scores.getOrDefault(selectedPriority, 0);
        KingdomDecision decision = new KingdomDecision(
                decisionTypeFor(selectedPriority),
                selectedPriority,
                selectedScore,
                gameTime,
                reasonFor(selectedPriority, snapshot)
        );

        // Read before recordAiDecision so the log line can compare the old and new priority.
        KingdomAiPriority previousPriority = kingdom.getAiPriority();
        kingdom.recordAiDecision(decision, gameTime + getDecisionInterval(kingdom));
        KingdomManager.markDirty(server);

        // Logs only when the chosen priority actually changes and logging is enabled in config.
        if (previousPriority != selectedPriority && KingdomAiConfig.LOG_AI_PRIORITY_CHANGES.get()) {
            ModMain.LOGGER.info("[Civilization Expansion] {} AI changed priority from {} to {}: {}",
                    kingdom.getName(), previousPriority, selectedPriority, decision.reason());
        }
        return decision;
    }

    /**
     * Returns false for null arguments or when the personality is unchanged; no decision is
     * requested in either case. On a real change it schedules an AI decision at tick 0 so the new
     * bias can be applied, and marks data dirty.
     */
    public static boolean setPersonality(MinecraftServer server, Kingdom kingdom, KingdomAiPersonality personality) {
        if (server == null || kingdom == null || personality == null) {
            return false;
        }
        if (kingdom.getAiPersonality() == personality) {
            return false;
        }
        kingdom.setAiPersonality(personality);
        kingdom.scheduleAiDecision(0L);
        KingdomManager.markDirty(server);
        return true;
    }

    public static void resetAiState(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return;
        }
        kingdom.resetAiState();
        KingdomManager.markDirty(server);
    }

    /**
     * Public, read-only scoring entry. A null kingdom gives an empty map, and Map.copyOf returns
     * an unmodifiable copy, so callers cannot change the working EnumMap. Nothing is recorded on
     * the kingdom.
     */
    public static Map<KingdomAiPriority, Integer> calculateScores(Kingdom kingdom) {
        if (kingdom == null) {
            return Map.of();
        }
        return Map.copyOf(calculateScores(kingdom, KingdomAiSnapshot.from(kingdom)));
    }

    /**
     * Worked case: the kingdom has a ruler, population 3, soldierDeficit 2, 0 soldiers, no missing
     * infrastructure, 1 building, walls and keep built, not conquered, tier 1, BALANCED
     * personality and no current priority. The scores are then stabilize 10, grow 60, recruit 36
     * (the +35 needs population 4), infrastructure 0, seek diplomacy 12 and all others 0. Grow
     * population wins.
     */
    private static Map<KingdomAiPriority, Integer> calculateScores(Kingdom kingdom, KingdomAiSnapshot snapshot) {
        EnumMap<KingdomAiPriority, Integer> scores = new EnumMap<>(KingdomAiPriority.class);
        for (KingdomAiPriority priority : KingdomAiPriority.values()) {
            scores.put(priority, 0);
        }

        // Every kingdom starts with 10 for stability. A missing ruler raises this to 75.
        add(scores, KingdomAiPriority.STABILIZE, 10);
        if (!snapshot.hasRuler()) {
            add(scores, KingdomAiPriority.STABILIZE, 65);
        }

        // Population bands: below 5 adds 60, 5 to 11 adds 35, and 12 or more adds 10.
        if (snapshot.population() < 5) {
            add(scores, KingdomAiPriority.GROW_POPULATION, 60);
        } else if (snapshot.population() < 12) {
            add(scores, KingdomAiPriority.GROW_POPULATION, 35);
        } else {
            add(scores, KingdomAiPriority.GROW_POPULATION, 10);
        }

        add(scores, KingdomAiPriority.RECRUIT_SOLDIERS, snapshot.soldierDeficit() * 18);
        // An extra 35 on top of the deficit term when the kingdom has at least 4 people but no
        // soldiers at all.
        if (snapshot.population() >= 4 && snapshot.soldiers() == 0) {
            add(scores, KingdomAiPriority.RECRUIT_SOLDIERS, 35);
        }

        add(scores, KingdomAiPriority.DEVELOP_INFRASTRUCTURE, snapshot.missingInfrastructureCount() * 18);
        // Expects one building per 8 people and at least one. For example, population 20 expects
        // 2, so a kingdom with 1 building gets +25.
        int expectedBuildings = Math.max(1, snapshot.population() / 8);
        if (snapshot.buildings() < expectedBuildings) {
            add(scores, KingdomAiPriority.DEVELOP_INFRASTRUCTURE, 25);
        }

        if (!snapshot.wallsBuilt()) {
            add(scores, KingdomAiPriority.BUILD_DEFENSES, 25);
        }
        if (!snapshot.keepBuilt()) {
            add(scores, KingdomAiPriority.BUILD_DEFENSES, 20);
        }

        // Adds to war preparation only once the soldier target is met and population is at least
        // 10.
        if (snapshot.soldiers() >= snapshot.targetSoldierCount() && snapshot.population() >= 10) {
            add(scores, KingdomAiPriority.PREPARE_FOR_WAR, 25);
        }

        if (snapshot.conquered()) {
            // The largest fixed bonus in this method, so a conquered kingdom's recovery usually
            // outranks other needs before modifiers.
            add(scores, KingdomAiPriority.RECOVER_FROM_CONQUEST, 120);
        }

        add(scores, KingdomAiPriority.SEEK_DIPLOMACY, 12);
        // Expansion needs all four conditions at once: tier at least 2, population at least 15, at
        // least 4 soldiers, and not conquered.
        if (snapshot.kingdomTier() >= 2 && snapshot.population() >= 15
                && snapshot.soldiers() >= 4 && !snapshot.conquered()) {
            add(scores, KingdomAiPriority.EXPAND_TERRITORY, 35);
        }

        KingdomAiPersonality personality = kingdom.getAiPersonality();
        // A null personality skips the modifiers entirely, which scores the same as BALANCED.
        if (personality != null) {
            for (KingdomAiPriority priority : KingdomAiPriority.values()) {
                add(scores, priority, personality.getPriorityModifier(priority));
            }
        }

        // A small bonus for the current priority avoids switching between
        // two equally scored priorities every decision cycle.
        if (kingdom.getAiPriority() != null) {
            add(scores, kingdom.getAiPriority(), 6);
        }

        // Clamps at zero after the modifiers. For example, DIPLOMATIC's -20 on a war-preparation
        // score of 0 ends at 0, not -20, which can leave several priorities tied at 0.
        for (KingdomAiPriority priority : KingdomAiPriority.values()) {
            scores.put(priority, Math.max(0, scores.getOrDefault(priority, 0)));
        }
        return scores;
    }

    /**
     * The spread is base/6, capped at 400 and at least 1, and the offset is an id-hashed value
     * from -spread to +spread. For example, base 1200 gives spread 200 and intervals of 1000 to
     * 1400. Base 100 gives spread 16, but the result is raised to the 200-tick floor. A null
     * kingdom gets the base with no offset.
     */
    public static long getDecisionInterval(Kingdom kingdom) {
        long base = KingdomAiConfig.AI_DECISION_INTERVAL_TICKS.get();
        int spread = Math.max(1, (int) Math.min(400L, base / 6L));
        int offset = kingdom == null ? 0 : Math.floorMod(kingdom.getId().hashCode(), spread * 2 + 1) - spread;
        return Math.max(200L, base + offset);
    }

    /**
     * Adds to the existing score; a missing entry starts from the added amount.
     */
    private static void add(Map<KingdomAiPriority, Integer> scores, KingdomAiPriority priority, int amount) {
        scores.merge(priority, amount, Integer::sum);
    }

    /**
     * Uses a strict greater-than, so ties go to the earliest declared enum constant. Starting from
     * Integer.MIN_VALUE means the first constant is always taken before any comparison can fail.
     */
    private static KingdomAiPriority selectHighestPriority(Map<KingdomAiPriority, Integer> scores) {
        KingdomAiPriority selected = KingdomAiPriority.STABILIZE;
        int highest = Integer.MIN_VALUE;
        for (KingdomAiPriority priority : KingdomAiPriority.values()) {
            int score = scores.getOrDefault(priority, 0);
            if (score > highest) {
                highest = score;
                selected = priority;
            }
        }
        return selected;
    }

    /**
     * The switch expression has no default, so adding a priority constant fails compilation until
     * a case is added here and in reasonFor.
     */
    private static KingdomDecisionType decisionTypeFor(KingdomAiPriority priority) {
        return switch (priority) {
            case STABILIZE -> KingdomDecisionType.HOLD_POSITION;
            case GROW_POPULATION -> KingdomDecisionType.SUPPORT_POPULATION;
            case RECRUIT_SOLDIERS -> KingdomDecisionType.RECRUIT_MILITARY;
            case DEVELOP_INFRASTRUCTURE -> KingdomDecisionType.CONSTRUCT_BUILDINGS;
            case BUILD_DEFENSES -> KingdomDecisionType.FORTIFY_KINGDOM;
            case PREPARE_FOR_WAR -> KingdomDecisionType.PREPARE_FOR_WAR;
            case RECOVER_FROM_CONQUEST -> KingdomDecisionType.RECOVER_INDEPENDENCE;
            case SEEK_DIPLOMACY -> KingdomDecisionType.IMPROVE_RELATIONS;
            case EXPAND_TERRITORY -> KingdomDecisionType.CLAIM_TERRITORY;
        };
    }

    /**
     * The text is built from the same snapshot used for scoring, so the numbers match the state at
     * decision time.
     */
    private static String reasonFor(KingdomAiPriority priority, KingdomAiSnapshot snapshot) {
        return switch (priority) {
            case STABILIZE -> snapshot.hasRuler()
                    ? "No urgent weakness currently outweighs general stability."
                    : "The kingdom has no ruler and needs internal stability.";
            case GROW_POPULATION -> "Population is only " + snapshot.population() + ", so growth is the strongest need.";
            case RECRUIT_SOLDIERS -> "The army has " + snapshot.soldiers() + " soldiers and needs approximately "
                    + snapshot.targetSoldierCount() + ".";
            case DEVELOP_INFRASTRUCTURE -> "The kingdom is missing " + snapshot.missingInfrastructureCount() + " major infrastructure element(s).";
            case BUILD_DEFENSES -> "The keep or defensive walls are incomplete.";
            case PREPARE_FOR_WAR -> "Population and military strength can support war preparations.";
            case RECOVER_FROM_CONQUEST -> "The kingdom is conquered and must prioritize recovery.";
            case SEEK_DIPLOMACY -> "The kingdom is stable enough to focus on diplomatic relations.";
            case EXPAND_TERRITORY -> "The kingdom has enough population, tier, and soldiers to expand.";
        };
    }
}
