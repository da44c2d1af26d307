/*
 * Turns a kingdom's need snapshot into a single reaction and records it on the kingdom. When the
 * reaction type changes, or a non-stable reaction's priority differs from the kingdom's, it also
 * records an AI decision and can rebalance citizen jobs. The evaluate method is called both by the
 * tick handler and by the commands. The selection step takes the first matching condition in a
 * fixed order, so a conquered kingdom reports conquest recovery even if it is also short of food.
 * Each evaluation schedules the next one with a per-kingdom offset interval and marks kingdom data
 * dirty.
 */
package kingdom.reaction;

import kingdom.ModMain;
import kingdom.ai.KingdomAiPriority;
import kingdom.ai.KingdomDecision;
import kingdom.ai.KingdomDecisionType;
import kingdom.citizen.KingdomCitizenManager;
import kingdom.citizen.KingdomJobManager;
import kingdom.config.KingdomAiConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;

/** Reevaluates emergency conditions and converts reactions into AI decisions. */
public final class KingdomReactionManager {
    public static final long DEFAULT_REACTION_INTERVAL_TICKS = 600L;

    private KingdomReactionManager() {
    }

    public static KingdomReaction evaluate(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) return null;
        long gameTime = server.overworld().getGameTime();
        KingdomNeedSnapshot snapshot = KingdomNeedSnapshot.from(kingdom);
        KingdomReaction reaction = selectReaction(kingdom, snapshot, gameTime);
        KingdomReaction previous = kingdom.getCurrentReaction();
        // A kingdom with no stored reaction counts as changed on its first evaluation.
        boolean reactionChanged = previous == null || previous.type() != reaction.type();
        // A stable reaction never forces a priority change; the stable branch of selectReaction
        // already copies the kingdom's current priority.
        boolean priorityChanged = reaction.type() != KingdomReactionType.STABLE
                && kingdom.getAiPriority() != reaction.priority();

        if (reactionChanged || priorityChanged) {
            KingdomDecision decision = new KingdomDecision(
                    decisionTypeFor(reaction.priority()),
                    reaction.priority(),
                    reaction.severity(),
                    gameTime,
                    "Kingdom reaction: " + reaction.reason()
            );
            // The next AI decision comes half the configured decision interval later, but never
            // sooner than 200 ticks; a 1200-tick setting gives 600, and a 300-tick setting gives
            // 200.
            long nextDecisionDelay = Math.max(200L, KingdomAiConfig.AI_DECISION_INTERVAL_TICKS.get() / 2L);
            kingdom.recordAiDecision(decision, gameTime + nextDecisionDelay);
        }
        // This runs on every evaluation, changed or not, so each evaluation pushes the next
        // reaction time forward.
        kingdom.recordReaction(reaction, gameTime + getReactionInterval(kingdom));

        int roleChanges = 0;
        // Jobs are rebalanced only on a change and only when the setting is enabled; citizen
        // assignment is then rescheduled from the same game time.
        if ((reactionChanged || priorityChanged) && KingdomAiConfig.REBALANCE_ON_REACTION_CHANGE.get()) {
            roleChanges = KingdomJobManager.rebalanceAssignments(kingdom);
            kingdom.scheduleCitizenAssignment(gameTime + KingdomCitizenManager.getAssignmentInterval(kingdom));
        }

        KingdomManager.markDirty(server);
        // The logged previous type is the one captured before recordReaction replaced it.
        if (reactionChanged && KingdomAiConfig.LOG_REACTION_CHANGES.get()) {
            ModMain.LOGGER.info("[Civilization Expansion] {} reaction changed from {} to {} (severity {}): {}",
                    kingdom.getName(), previous == null ? KingdomReactionType.STABLE : previous.type(),
                    reaction.type(), reaction.severity(), reaction.reason());
        }
        if (roleChanges > 0 && KingdomAiConfig.LOG_WORKFORCE_CHANGES.get()) {
            ModMain.LOGGER.info("[Civilization Expansion] {} reassigned {} citizen role(s) for its {} response.",
                    kingdom.getName(), roleChanges, reaction.type().getDisplayName());
        }
        return reaction;
    }

    /**
     * Counts the kingdoms whose evaluation returned non-null, so any null entry would be left out
     * of the total.
     */
    public static int evaluateAll(MinecraftServer server) {
        if (server == null) return 0;
        int evaluated = 0;
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (evaluate(server, kingdom) != null) evaluated++;
        }
        return evaluated;
    }

    /**
     * Adds a stable per-kingdom offset so kingdoms sharing a base interval do not all react on the
     * same tick. The spread is a sixth of the base, kept between 1 and 400, and the offset from
     * the id's hash lies in -spread..+spread. For example, a base of 1200 gives a spread of 200
     * and a result between 1000 and 1400. The result is never below 200 ticks.
     */
    public static long getReactionInterval(Kingdom kingdom) {
        long base = KingdomAiConfig.REACTION_INTERVAL_TICKS.get();
        int spread = Math.max(1, (int) Math.min(400L, base / 6L));
        int offset = kingdom == null ? 0 : Math.floorMod(kingdom.getId().hashCode(), spread * 2 + 1) - spread;
        return Math.max(200L, base + offset);
    }

    /**
     * Checks run in this order: conquest, missing ruler, food, defense, low morale, economy, then
     * infrastructure. Only the first match sets the type; the other pressures are kept only as
     * numbers. Conquest and leadership severities are fixed at 100 and 95. Low-morale severity is
     * 100 minus morale, so a morale of 25 gives 75.
     */
    private static KingdomReaction selectReaction(Kingdom kingdom, KingdomNeedSnapshot snapshot, long gameTime) {
        KingdomReactionType type;
        KingdomAiPriority priority;
        int severity;
        String reason;

        if (snapshot.conquered()) {
            type = KingdomReactionType.CONQUERED_RECOVERY;
            priority = KingdomAiPriority.RECOVER_FROM_CONQUEST;
            severity = 100;
            reason = "The kingdom is conquered and must prioritize recovery and independence.";
        } else if (!snapshot.hasRuler()) {
            type = KingdomReactionType.LEADERSHIP_CRISIS;
            priority = KingdomAiPriority.STABILIZE;
            severity = 95;
            reason = "The kingdom has no active ruler and is entering a leadership crisis.";
        } else if (snapshot.foodPressure() >= KingdomAiConfig.FOOD_SHORTAGE_THRESHOLD.get()) {
            type = KingdomReactionType.FOOD_SHORTAGE;
            priority = KingdomAiPriority.GROW_POPULATION;
            severity = snapshot.foodPressure();
            reason = "Only " + snapshot.farmers() + " farmer(s) support " + snapshot.population()
                    + " citizens, so food production needs immediate support.";
        } else if (snapshot.defensePressure() >= KingdomAiConfig.DEFENSE_EMERGENCY_THRESHOLD.get()) {
            type = KingdomReactionType.DEFENSE_EMERGENCY;
            // Recruiting is chosen while soldiers are below target; otherwise the pressure can
            // only come from a missing wall or keep, so building defenses is chosen.
            priority = snapshot.soldiers() < snapshot.targetSoldiers()
                    ? KingdomAiPriority.RECRUIT_SOLDIERS : KingdomAiPriority.BUILD_DEFENSES;
            severity = snapshot.defensePressure();
            reason = "Defense readiness is too low: " + snapshot.soldiers()
                    + " soldier(s) for a target of " + snapshot.targetSoldiers() + ".";
        } else if (snapshot.moraleScore() < KingdomAiConfig.LOW_MORALE_THRESHOLD.get()) {
            type = KingdomReactionType.LOW_MORALE;
            priority = KingdomAiPriority.STABILIZE;
            severity = 100 - snapshot.moraleScore();
            reason = "Derived kingdom morale has fallen to " + snapshot.moraleScore()
                    + ", requiring stabilization and support roles.";
        } else if (snapshot.economyPressure() >= KingdomAiConfig.ECONOMIC_STRESS_THRESHOLD.get()) {
            type = KingdomReactionType.ECONOMIC_STRESS;
            priority = KingdomAiPriority.DEVELOP_INFRASTRUCTURE;
            severity = snapshot.economyPressure();
            reason = "Merchant and blacksmith coverage is too low for the kingdom's population and army.";
        } else if (snapshot.infrastructurePressure() >= KingdomAiConfig.INFRASTRUCTURE_GAP_THRESHOLD.get()) {
            type = KingdomReactionType.INFRASTRUCTURE_GAP;
            priority = KingdomAiPriority.DEVELOP_INFRASTRUCTURE;
            severity = snapshot.infrastructurePressure();
            reason = "The kingdom is missing " + snapshot.missingInfrastructure()
                    + " major infrastructure element(s) and has " + snapshot.builders() + " builder(s).";
        } else {
            type = KingdomReactionType.STABLE;
            // A stable reaction keeps the kingdom's current priority and falls back to stabilize
            // when there is none.
            priority = kingdom.getAiPriority() == null ? KingdomAiPriority.STABILIZE : kingdom.getAiPriority();
            severity = 0;
            reason = "No emergency threshold is currently active.";
        }

        return new KingdomReaction(type, priority, severity, gameTime,
                snapshot.foodPressure(), snapshot.defensePressure(), snapshot.infrastructurePressure(),
                snapshot.economyPressure(), snapshot.moraleScore(), reason);
    }

    /**
     * Maps each priority to the decision type recorded when a reaction changes.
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
}
